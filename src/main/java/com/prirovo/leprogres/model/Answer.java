/*
 * Holds one answer's text, its question text and correctness flag, keyed by edition and article.
 */
package com.prirovo.leprogres.model;

public class Answer {
	public String editionId;
	public int editionIndex;
	public int articleId;
	public String question_text;
	public String answer_text;
	public String answer_id;
	public String is_correct;
}
