package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.account.AccountManager.UserProfile;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test rig for the pay SDK: an activity whose SDK session the app started, and taps on the SDK's dialogs. */
public final class SdkRig {

    private SdkRig() {
    }

    /** An activity with the SDK session inited as the launcher does, and no saved users. */
    public static Activity start() throws Exception {
        forgetUsers();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.get().init(activity);
        idle();
        return activity;
    }

    public static void forgetUsers() {
        SharedPreferencesUtil.putData("pref_user_list_key", "");
    }

    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** A tap a second after the last one, as a person taps (the SDK ignores double taps). */
    public static void tap(BaseFragmentDialog dialog, String id) throws Exception {
        tap(dialog.findViewById(id));
    }

    public static void tap(View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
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
