/*
 * Holds one question with its ids and type, and the answers added in call order through addAns.
 */
package com.prirovo.leprogres.model;

import java.util.ArrayList;
import java.util.List;

public class Question {

	public String type;
	public String editionId;
	public int editionIndex;
	public int articleId;
	public String question;
	public String question_id;

	public List<Answer> answerList = new ArrayList<Answer>();
	public void addAns(Answer answer) {
		this.answerList.add(answer);
	}

	/**
	 * Null means no answer from the user has been stored yet.
	 */
	public String user_answer = null;

}
