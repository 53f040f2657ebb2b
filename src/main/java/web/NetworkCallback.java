package web;

import java.io.IOException;

/**
 * The outcome of an HttpRequestTask: the response body, or the I/O error.
 */
public interface NetworkCallback {
    void onSuccess(String result);

    void onError(IOException exception);
}
