package com.prirovo.leprogres.api;

import com.prirovo.leprogres.model.Edition;

/**
 * Holds the parsed Edition, or null when the server array was empty.
 */
public class EditionResponse implements APIResponse
{
	private Edition edition;

	public Edition getEdition() {
		return edition;
	}

	public void setEdition(Edition edition) {
		this.edition = edition;
	}
}
