// Stand-in for Login with Amazon (com.amazon.identity.auth.device), which no registry serves.
package com.amazon.identity.auth.device.api.authorization;

/**
 * The client id here is a hash of the package name, not the client id Login with Amazon returns
 * for the app's registration.
 */
public class AuthorizeResult {
    private final String accessToken;
    private final String clientId;
    private final String authorizationCode;
    private final String redirectUri;
    private final User user;

    AuthorizeResult(String accessToken, String clientId, String authorizationCode, String redirectUri, User user) {
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.authorizationCode = authorizationCode;
        this.redirectUri = redirectUri;
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getRedirectURI() {
        return redirectUri;
    }

    public User getUser() {
        return user;
    }
}
