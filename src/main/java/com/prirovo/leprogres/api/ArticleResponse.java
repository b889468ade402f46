/*
 * Result holder for article calls. ArticleHandler fills only articleDetail with raw text, while
 * ArticleValuesHandler fills only articleValues, which stays null when the server returns an empty
 * array.
 */
package com.prirovo.leprogres.api;

import com.prirovo.leprogres.model.Article;

public class ArticleResponse implements APIResponse {

	private Article articleValues;
	
	private String articleDetail;

	public Article getArticleValues() {
		return articleValues;
	}

	public void setArticleValues(Article articleValues) {
		this.articleValues = articleValues;
	}
	
	public ArticleResponse() {
		
	}
	
	public ArticleResponse(String articleDetail) {
		this.articleDetail = articleDetail;
	}

	public String getArticleDetail() {
		return articleDetail;
	}

	public void setArticleDetail(String articleDetail) {
		this.articleDetail = articleDetail;
	}

}
