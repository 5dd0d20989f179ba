package com.lorrelix.softcenter.manager.download;

import com.lorrelix.apkmanager.core.Response;

/**
 * Told of every response about an app, on the main thread (see CallbackManager).
 */
public interface StatusChangedListener {
    void onChanged(Response response);
}
