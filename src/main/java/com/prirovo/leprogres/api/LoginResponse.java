/*
 * Holds the Login parsed by LoginAuthHandler; null until setLoginValues is called.
 */
package com.prirovo.leprogres.api;

import com.prirovo.leprogres.model.Login;

public class LoginResponse implements APIResponse
{
	private Login loginAuth;
	public  Login getLoginValues() { return loginAuth ; }
	public void setLoginValues(Login loginAuth)
	{  this.loginAuth = loginAuth; }
}
