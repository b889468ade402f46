/*
 * Holds the Email parsed from a status response; stays null when the array was empty.
 */
package com.prirovo.leprogres.api;

public class EmailResponse implements APIResponse
{

	private Email emailAuth;
	
	public  Email getEmailStatus() {
		return emailAuth ; 
	}

	public void setEmailStatus(Email emailAuth)
	{  
		this.emailAuth = emailAuth; 
	}
}
