/*
 * A plain user record that holds only a username, which starts as an empty string and not null.
 */
package com.telbetix.kokos.sdk.model;

public class User {

    private String username = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
