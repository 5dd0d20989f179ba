package com.lorrelix.pay.sdk.publish.inner;

import android.content.Intent;

/**
 * Receives the activity result the host forwards to PaySdk.onActivityResult.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
