/*
 * Holds one status string and has no behavior.
 */
package com.prirovo.leprogres.api;

public class Email {

	public String status;

}
