/*
 * Receives every response from the apk manager and fans it out to status listeners. There are two
 * registries keyed by listener hashCode: weak per-app listeners added with bind(), which hear only
 * their app id, and strong listeners added with register(), which hear every app. A reverse map
 * from hashCode to app id lets bind() drop a listener's earlier app binding before adding the new
 * one.
 */
package com.lorrelix.softcenter.manager.download;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lorrelix.apkmanager.core.Callback;
import com.lorrelix.apkmanager.core.RequestProtocol;
import com.lorrelix.apkmanager.core.Response;

import java.lang.ref.WeakReference;

public class CallbackManager implements Callback {


    //注册状态变化，通过接口，Callback是接口与模型层交互的枢纽
    private SparseArray<SparseArray<WeakReference<StatusChangedListener>>> mStatusChangedListeners = new SparseArray<>();
    //通过对象的hashcode找到对应appId
    private SparseIntArray mListenerHashCodeForAppId = new SparseIntArray();

    //注册状态变化，通过接口。。用于一直接受状态变化
    private SparseArray<StatusChangedListener> mHardListeners = new SparseArray<>();

    CallbackManager() {

    }

    //CallbackManager 是callback的实现，作为枢纽，把回调区分，上分发，下注册接口
    @Override
    public void onResponse(RequestProtocol request, Response response) {
        // A response must refer to the same request object it answers; anything else throws
        // instead of being dispatched.
        if (request == response.request) {
            if (response.e != null) {
                response.e.printStackTrace();
            }
            //状态变化回调
            callbackForStatusChanged(request, response);
        } else {
            throw new RuntimeException("this action is bad");
        }
    }

    private void callbackForStatusChanged(RequestProtocol request, Response response) {
        // Per-app listeners are matched on the response's app id; an app with no bound listeners
        // skips straight to the global ones.
        int appId = response.request.appId();
        //看下是否已经添加到列表，有则回调
        SparseArray<WeakReference<StatusChangedListener>> statusChangedListeners = mStatusChangedListeners.get(appId);
        //去回调相关APP，有人监听就回调
        if (null != statusChangedListeners) {
            for (int i = 0, size = statusChangedListeners.size(); i < size; i++) {
                int id = statusChangedListeners.keyAt(i);
                WeakReference<StatusChangedListener> changedListenerWeakReference = statusChangedListeners.get(id);
                // Listeners that have been garbage-collected return null and are skipped, but
                // their entries stay in the map.
                StatusChangedListener statusChangedListener = changedListenerWeakReference.get();
                if (statusChangedListener != null)
                    statusChangedListener.onChanged(response);
            }
        }
        //接口key方式，通知到所有注册对象
        for (int i = 0, size = mHardListeners.size(); i < size; i++) {
            int key = mHardListeners.keyAt(i);
            StatusChangedListener statusChangedListener = mHardListeners.get(key);
            if (statusChangedListener != null)
                statusChangedListener.onChanged(response);
        }
    }

    /**
     * 按key移除接口
     */
    private void remove(StatusChangedListener listener) {
        // SparseIntArray returns 0 for a missing key, so 0 means the listener was never bound; an
        // app id of 0 cannot be removed this way.
        int appId = mListenerHashCodeForAppId.get(listener.hashCode());
        if (appId != 0) {
            SparseArray<WeakReference<StatusChangedListener>> statusChangedListeners = mStatusChangedListeners.get(appId);
            if (statusChangedListeners != null) {
                // Only the weak entry is removed; the hashCode-to-appId entry stays until the next
                // bind() overwrites it.
                statusChangedListeners.remove(listener.hashCode());
            }
        }
    }

    /**
     * 按key绑定接口，用于关注状态变化
     */
    void bind(int appId, StatusChangedListener listener) {
        //先移除相同的实例
        remove(listener);
        SparseArray<WeakReference<StatusChangedListener>> statusChangedListeners = mStatusChangedListeners.get(appId);
        if (statusChangedListeners == null) {
            statusChangedListeners = new SparseArray<>();
            mStatusChangedListeners.put(appId, statusChangedListeners);
        }
        // Entries are keyed by hashCode, so two different listeners with equal hash codes under
        // the same app replace each other.
        statusChangedListeners.put(listener.hashCode(), new WeakReference<>(listener));
        //为了快速移除接口，所以需要把listener的hashCode状考虑到
        mListenerHashCodeForAppId.put(listener.hashCode(), appId);
    }


    /**
     * 按key绑定接口，用于接收全部状态变化
     */
    void register(StatusChangedListener l) {
        // Holds a strong reference until unregister() is called, so the listener stays reachable.
        // Equal hash codes overwrite here too.
        mHardListeners.put(l.hashCode(), l);
    }

    void unregister(StatusChangedListener listener) {
        mHardListeners.remove(listener.hashCode());
    }

}
