/*
 * Holds one draw entry's value together with its URL.
 */
package com.prirovo.leprogres.model;

public class Draw {
	public String draw;
	public String drawUrl;
}
