/*
 * JSONHandler that does no JSON parsing: parse yields null, and parseAndReturn stores the raw
 * response text unchanged as an ArticleResponse's articleDetail, leaving articleValues null.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

public class ArticleHandler extends JSONHandler {

	public ArticleHandler(Context context, APIConstants.NewsApiTypes type) {
		super(context, type);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String contents) throws APIHandlingException {

		return null;
	}
	
	@Override
	public APIResponse parseAndReturn(String contents) throws APIHandlingException {
		
		ArticleResponse response = new ArticleResponse(contents);
					
		return response;

	}

}
