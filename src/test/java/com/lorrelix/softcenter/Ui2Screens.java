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

    /** Starts the replacement servers; a store client made before (by the app's start) is made again for them. */
    public static String servers() throws Exception {
        String address = ReplacementServers.start();
        java.lang.reflect.Field api = com.lorrelix.softcenter.api.ApiManager.class.getDeclaredField("sInstance");
        api.setAccessible(true);
        api.set(null, null);
        return address;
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

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        waitUntil(condition, () -> "");
    }

    static void waitUntil(BooleanSupplier condition, java.util.function.Supplier<String> shown) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; shown:\n" + shown.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until it has nothing due and no thread runs code of the class: the download library's
     * AsyncAction (its dispatcher drops an app's action while another of that app is still running) or Task (a stopped
     * one still reading removes its app's next download).
     */
    public static void noThreadIn(Class<?> cls) throws Exception {
        waitUntil(() -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().values().stream()
                .flatMap(java.util.Arrays::stream).noneMatch(f -> f.getClassName().equals(cls.getName())));
    }

    public static void waitText(Activity activity, String text) throws Exception {
        waitUntil(() -> texts(activity).contains(text), () -> texts(activity));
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

    /** An activity of the app's theme showing the fragment. */
    public static android.support.v7.app.AppCompatActivity host(android.support.v4.app.Fragment fragment) {
        android.support.v7.app.AppCompatActivity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The texts of every row of the list, scrolling it from top to bottom. */
    public static String listTexts(android.support.v7.widget.RecyclerView list) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitUntil(() -> true);
            out.append(texts(list));
        }
        return out.toString();
    }

    /** The shown TextView with this text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Wi-Fi is the active network (downloads start without the mobile-data prompt). */
    public static void wifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, info);
    }

    /** What the launcher (SplashActivity) does once: starts the pay SDK's session. */
    public static void launched(Activity activity) {
        com.lorrelix.softcenter.manager.account.AccountManager.get().init(activity);
    }

    /** Whether the pay SDK's login UI is showing over the activity. */
    public static boolean loginShown(Activity activity) throws Exception {
        waitUntil(() -> true);
        return activity.getFragmentManager().findFragmentByTag("SdkEnterDialog") != null;
    }

    /** No user signed in to the pay SDK. */
    public static void logout() {
        com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil.delete("pref_user_list_key",
                com.lorrelix.pay.sdk.library.utils.SaxUtils.SaxType.STRING);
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
