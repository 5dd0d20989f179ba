package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.account.AccountManager.UserProfile;
import com.lorrelix.stubs.ReplacementServers;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test rig for the pay SDK: an activity whose SDK session the app started, and taps on the SDK's dialogs. */
public final class SdkRig {

    private SdkRig() {
    }

    /** Starts the servers and an activity, and inits the SDK session as the launcher does; no saved users. */
    public static Activity start() throws Exception {
        ReplacementServers.start();
        SharedPreferencesUtil.putListData("pref_user_list_key", new ArrayList<User>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.get().init(activity);
        idle();
        return activity;
    }

    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** The SDK dialog of that class once it shows. */
    public static BaseFragmentDialog dialog(Activity activity, Class<? extends BaseFragmentDialog> cls) throws Exception {
        final BaseFragmentDialog[] found = new BaseFragmentDialog[1];
        await(() -> {
            found[0] = (BaseFragmentDialog) activity.getFragmentManager().findFragmentByTag(cls.getSimpleName());
            return found[0] != null && found[0].contView != null && found[0].isResumed();
        });
        return found[0];
    }

    public static void tap(BaseFragmentDialog dialog, String id) throws Exception {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static void type(BaseFragmentDialog dialog, String id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** What a login-style call gave the app. */
    public static class Result implements AccountManager.LoggedResultCallback {
        public volatile UserProfile user;
        public volatile int code = Integer.MIN_VALUE;

        @Override
        public void onLogged(UserProfile result, String msg, int code) {
            this.user = result;
            this.code = code;
        }

        /** The logged-in user, after asserting the call succeeded. */
        public UserProfile await() throws Exception {
            SdkRig.await(() -> code != Integer.MIN_VALUE);
            assertEquals(0, code);
            return user;
        }
    }
}
