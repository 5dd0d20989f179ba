/*
 * Broadcast receiver that passes package added, replaced and removed broadcasts to listeners kept
 * in a static map keyed by instance id. register and unregister change the map under the same lock
 * that onReceive holds while dispatching. As a result, a change made on another thread cannot
 * alter the map partway through a dispatch.
 */
package com.lorrelix.apkmanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorrelix.apkmanager.core.PackageListener;

public class PackageReceiver extends BroadcastReceiver {

    private final static SparseArray<PackageListener> mListeners = new SparseArray<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // A broadcast without data yields an empty package name instead of a null dereference.
        String pkg = data == null ? "" : data.getSchemeSpecificPart();
        String action = intent.getAction();

        synchronized (mListeners) {
            int length = mListeners.size();
            // Walks entries by index from the end; each listener gets only the callback matching
            // the action, and any other action is ignored.
            for (int i = length - 1; i >= 0; i--) {
                PackageListener l = mListeners.get(mListeners.keyAt(i));
                if (l != null) {
                    if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                        l.onInstalled(pkg);
                    } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
                        l.onUpdated(pkg);
                    } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
                        l.onUninstalled(pkg);
                    }
                }
            }
        }
    }

    public static void register(int instanceId, PackageListener packageListener) {
        synchronized (mListeners) {
            // Registering again with the same id replaces the earlier listener.
            mListeners.put(instanceId, packageListener);
        }
    }

    public static void unregister(int id) {
        synchronized (mListeners) {
            mListeners.remove(id);
        }
    }
}
