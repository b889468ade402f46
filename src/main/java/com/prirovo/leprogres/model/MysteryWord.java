package com.prirovo.leprogres.model;

/**
 * A mystery word and its clue, as the server sends them and the MysteryWords table keeps them.
 */
public class MysteryWord {
	private String word;
	private String clue;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getClue() {
		return clue;
	}

	public void setClue(String clue) {
		this.clue = clue;
	}
}
