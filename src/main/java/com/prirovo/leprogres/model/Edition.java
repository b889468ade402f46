/*
 * Holds one edition's identifiers, date, timestamp, news-bite and poll fields, and its image URL.
 * It gathers the edition's articles and draws in call order through addArticle and addDraw.
 */
package com.prirovo.leprogres.model;

import java.util.ArrayList;
import java.util.List;

public class Edition {

	public String editionID;
	public int editionIndex;
	public String editionSequence;
	public String editiondate;
	public long timestamp;
	public String newsBitesStr;
	public String isNewsBiteAvail;
	public String poll_activated;
	public String poll_url;

	/**
	 * Each list starts empty and only grows; the add methods do no null or duplicate checks.
	 */
	public List<Article> articleList = new ArrayList<Article>();
	public void addArticle(Article article) {
		this.articleList.add(article);
	}

	public List<Draw> drawList = new ArrayList<Draw>();
	public void addDraw(Draw draw) {
		this.drawList.add(draw);
	}
	
	public String imageUrl;
}
