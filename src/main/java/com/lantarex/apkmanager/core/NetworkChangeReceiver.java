/*
 * Turns each connectivity broadcast into one state string and passes it to every listener in a
 * static list that register and unregister maintain; the list is shared by all receiver instances
 * and guarded by its own lock.
 */
package com.lantarex.apkmanager.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorrelix.baselibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives CONNECTIVITY_ACTION (registered by the app at start) and tells every registered
 * listener the new state: "wifi", the mobile class such as "4G", or "none".
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final List<NetworkChangedListener> sListeners = new ArrayList<>();

    public static void register(NetworkChangedListener listener) {
        synchronized (sListeners) {
            // A listener already in the list is not added twice, so it hears each change once.
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void unregister(NetworkChangedListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // When AppUtils.isAvailable is false the state is "none" and getNetwork is not asked.
        String state = AppUtils.isAvailable(context) ? AppUtils.getNetwork(context) : "none";
        List<NetworkChangedListener> listeners;
        synchronized (sListeners) {
            // Callbacks run on a copy made under the lock, so a listener may unregister itself
            // inside onNetworkChanged, and no lock is held while listeners run.
            listeners = new ArrayList<>(sListeners);
        }
        for (NetworkChangedListener listener : listeners) {
            listener.onNetworkChanged(state);
        }
    }

    public interface NetworkChangedListener {
        void onNetworkChanged(String connectStateToStr);
    }
}
