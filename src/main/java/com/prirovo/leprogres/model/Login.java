/*
 * Holds a login result: user name, role, authentication value and token.
 */
package com.prirovo.leprogres.model;

public class Login {
	public String username;
	public String role;
	public String authentication;
	public String token;
}
