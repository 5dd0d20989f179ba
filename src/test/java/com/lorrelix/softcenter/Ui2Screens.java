package com.lorrelix.softcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.stubs.AccountServer;
import com.lorrelix.stubs.ReplacementServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the store screens: opens screens from intents, waits on the main looper, reads their texts. */
public final class Ui2Screens {

    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity the app started last. */
    public static <T extends Activity> T openNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        return open(next);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitText(Activity activity, String text) throws Exception {
        waitUntil(() -> texts(activity).contains(text));
    }

    /** The texts the screen shows, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** A user signed in through the pay SDK: known to the account server, saved where the SDK keeps it. */
    public static AccountServer.Account login(boolean boundPhone) {
        AccountServer.Account account = new AccountServer.Account();
        account.token = "token-" + account.openId;
        account.account = "tester";
        account.phone = boundPhone ? "13800000000" : null;
        AccountServer.USERS.put(account.openId, account);
        User user = new User();
        user.setAppid(com.lorrelix.softcenter.manager.account.AccountManager.APP_ID);
        user.openid = account.openId;
        user.token = account.token;
        user.isBind = boundPhone;
        AccountManager.getInstance().saveUser(user);
        return account;
    }
}
