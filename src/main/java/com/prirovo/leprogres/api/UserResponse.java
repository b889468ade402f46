/*
 * Holds the User parsed by UserAuthHandler; null when the response object was empty.
 */
package com.prirovo.leprogres.api;

public class UserResponse implements APIResponse {


    private User userAuth;

    public User getUserValues() {
        return userAuth;
    }

    public void setUserValues(User userAuth) {
        this.userAuth = userAuth;
    }
}
