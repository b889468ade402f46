/*
 * Public fields for a user's name, role, level, chatroom and message.
 */
package com.prirovo.leprogres.api;

public class User {
    public String name;
    public String role;
    public String level;
    public String chatroom;
    public String message;
}
