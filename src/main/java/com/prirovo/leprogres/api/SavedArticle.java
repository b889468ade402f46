/*
 * Plain data holder for a saved article's ids, edition, images, date and title.
 */
package com.prirovo.leprogres.api;

public class SavedArticle {

	public int articleId;
	
	public int editionIndex;
	
	public String backimage;
	
	public String mainimage;
	
	public String authorimage;
	
	public String editionId;
	
	public String editiondate;
	
	public String titre1;
	
	public String thumb_Image;
}
