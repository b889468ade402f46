/*
 * Holds the MysteryWord from the first element of a mystery-word response; it stays null when the
 * array was empty.
 */
package com.prirovo.leprogres.api;

import com.prirovo.leprogres.model.MysteryWord;

public class MysteryWordResponse implements APIResponse{
    private MysteryWord mysteryWord;

    public MysteryWord getMysteryWord() {
        return mysteryWord;
    }

    public void setMysteryWord(MysteryWord mysteryWord) {
        this.mysteryWord = mysteryWord;
    }
}
