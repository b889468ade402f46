/*
 * Mutable holder for one article of an edition, with public fields for its text, images, sound and
 * video, print versions, poll and Spanish content, plus the questions attached to it through
 * addQues.
 */
package com.prirovo.leprogres.model;

import java.util.ArrayList;
import java.util.List;

public class Article{

	public String editionId;
	public int editionIndex;
	/**
	 * The edition is referenced twice, by the String editionId and by the int editionIndex;
	 * nothing in this class keeps the two consistent.
	 */
	public int articleId;
	public String timestamp;
	public String update_timestamp;
	public String thumb_Image;
	public String articleImageUrl;
	public String articleBackgImageUrl;
	public String header1;
	public String titre1;
	public String soustitre1;
	public String author1;
	public String author_info;
	public String articleText;
	public String caption11;
	public String caption12;
	public String ballon11;
	public String ballon12;
	public String citation;
	public String photo2;
	public String caption11_spanish;
	public String spanish_text;
	public String soustitre2;
	public String bio1;
	public String fond1;
	public String fond11;
	public String fond12;
	public String act;
	public String edition;
	public String edtiondate;
	public String printheader;
	public String printsubheader;
	public String printbody;
	public String printcitation;
	public String printcaption11;
	public String printcaption11_spanish;
	public String printcaption12;
	public String printcover;
	public String sound1;
	public String sound2;
	public String video1;
	public String presencesound1;
	public String presencesound2;
	public String presencevideo1;
	public String presenceimage1;
	public String pollurl;
	public String pollactivated;
	public String spanish;
	public String printspanish;
	public String fact;
	/**
	 * ques_avail is a String flag and nothing in this class keeps it in step with quesList.
	 */
	public String ques_avail;

	/**
	 * Starts empty and is never replaced here; addQues appends in call order without checking for
	 * null or duplicates, so the same Question can appear twice.
	 */
	public List<Question> quesList = new ArrayList<Question>();
	public void addQues(Question q) {
		this.quesList.add(q);
	}
}
