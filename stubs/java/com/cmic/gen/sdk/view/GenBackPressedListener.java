// Stand-in for the carrier's one-click login (not the carrier's SDK): see GenAuthnHelper.
package com.cmic.gen.sdk.view;

public interface GenBackPressedListener {
    void onBackPressed();
}
