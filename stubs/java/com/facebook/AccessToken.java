// Stand-in for Facebook login (not Facebook's SDK): see CallbackManager.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
