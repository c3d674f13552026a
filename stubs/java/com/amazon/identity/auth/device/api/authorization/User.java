// Stand-in for Login with Amazon (com.amazon.identity.auth.device), which no registry serves.
package com.amazon.identity.auth.device.api.authorization;

public class User {
    private final String userId;
    private final String userName;
    private final String userEmail;

    User(String userId, String userName, String userEmail) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Here this is an example.com address built from the typed name, not the account's email.
     */
    public String getUserEmail() {
        return userEmail;
    }
}
