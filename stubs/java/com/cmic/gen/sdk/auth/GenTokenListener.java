// Stand-in for the carrier's one-click login (not the carrier's SDK): see GenAuthnHelper.
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
