// Stand-in for Facebook login (not Facebook's SDK): see CallbackManager.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
