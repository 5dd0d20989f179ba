/*
 * Pauses and resumes auto-scrolling pagers in step with the activity that holds them. Pagers are
 * registered per activity in a two-level map, keyed first by the activity's hash code and then by
 * the pager's hash code. They are held only through weak references, so registering a pager does
 * not keep it alive. The single instance registers itself for application-wide lifecycle callbacks
 * when it is first created. Resume calls play, pause calls pause, and destroy pauses every pager
 * and drops the activity's entries; cleared references are pruned whenever an activity's entries
 * are walked.
 */
package com.lorrelix.softcenter.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.lorrelix.baselibrary.widgets.AutoViewPager;

import java.lang.ref.WeakReference;

public class AutoViewPagerManager implements Application.ActivityLifecycleCallbacks {

    private static AutoViewPagerManager sInstance;
    /**
     * Outer key is the activity hash code, inner key is the pager hash code, and the value is a
     * weak reference to the pager.
     */
    private SparseArray<SparseArray<WeakReference<AutoViewPager>>> mAutoViewPagers;

    /**
     * The first call must pass a context whose application context is an Application, because the
     * constructor casts it in order to register the callbacks.
     */
    public static AutoViewPagerManager with(Context context) {
        if (sInstance == null) {
            sInstance = new AutoViewPagerManager(context);
        }
        return sInstance;
    }


    private AutoViewPagerManager(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        mAutoViewPagers = new SparseArray<>();
    }


    /**
     * Binding the same pager twice does nothing. If the slot holds a cleared or different pager,
     * that entry is replaced by the new one.
     */
    public void bindViewPager(AutoViewPager autoViewPager, Activity activity) {
        int activityHashCode = activity.hashCode();
        SparseArray<WeakReference<AutoViewPager>> pagers = mAutoViewPagers.get(activityHashCode);
        if (pagers == null) {
            pagers = new SparseArray<>();
            mAutoViewPagers.put(activityHashCode, pagers);
        }
        int autoViewPagerhashCode = autoViewPager.hashCode();
        WeakReference<AutoViewPager> autoViewPagerRef = pagers.get(autoViewPagerhashCode);
        if (autoViewPagerRef != null) {
            AutoViewPager pager = autoViewPagerRef.get();
            if (pager != null && pager == autoViewPager) {
                return;
            } else {
                pagers.remove(autoViewPagerhashCode);
            }
        }
        WeakReference<AutoViewPager> ref = new WeakReference<>(autoViewPager);
        pagers.put(autoViewPagerhashCode, ref);

    }


    /**
     * Takes the activity from the view's context. A context that is not directly an Activity
     * throws a RuntimeException.
     */
    public void bindViewPager(AutoViewPager autoViewPager, View view) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            bindViewPager(autoViewPager, (Activity) context);
        } else {
            throw new RuntimeException("This view not attach to activity sofar.");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        int activityHashCode = activity.hashCode();
        SparseArray<WeakReference<AutoViewPager>> pagers = mAutoViewPagers.get(activityHashCode);
        if (pagers != null) {
            // Walks backwards so that removing a cleared entry does not shift the indexes still to
            // be visited.
            for (int i = pagers.size() - 1; i >= 0; i--) {
                int autoViewPagerHashCode = pagers.keyAt(i);
                WeakReference<AutoViewPager> autoViewPagerRef = pagers.get(autoViewPagerHashCode);
                if (autoViewPagerRef != null && autoViewPagerRef.get() != null) {
                    AutoViewPager pager = autoViewPagerRef.get();
                    pager.play();
                } else {
                    pagers.remove(autoViewPagerHashCode);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int activityHashCode = activity.hashCode();
        SparseArray<WeakReference<AutoViewPager>> pagers = mAutoViewPagers.get(activityHashCode);
        if (pagers != null) {
            for (int i = pagers.size() - 1; i >= 0; i--) {
                int autoViewPagerHashCode = pagers.keyAt(i);
                WeakReference<AutoViewPager> autoViewPagerRef = pagers.get(autoViewPagerHashCode);
                if (autoViewPagerRef != null && autoViewPagerRef.get() != null) {
                    AutoViewPager pager = autoViewPagerRef.get();
                    pager.pause();
                } else {
                    pagers.remove(autoViewPagerHashCode);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Pauses any pager that is still alive and removes every entry for this activity.
        int activityHashCode = activity.hashCode();
        SparseArray<WeakReference<AutoViewPager>> pagers = mAutoViewPagers.get(activityHashCode);
        if (pagers != null) {
            for (int i = pagers.size() - 1; i >= 0; i--) {
                int autoViewPagerHashCode = pagers.keyAt(i);
                WeakReference<AutoViewPager> autoViewPagerRef = pagers.get(autoViewPagerHashCode);
                if (autoViewPagerRef != null && autoViewPagerRef.get() != null) {
                    AutoViewPager pager = autoViewPagerRef.get();
                    pager.pause();
                }
                pagers.remove(autoViewPagerHashCode);
            }
        }
    }
}
