package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.abc.def.ghi.Res;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PayWayDialog;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.stubs.PayServer;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay SDK as the app reaches it through LantarexSdk, after BaseApp's initApplication, against the
 * replacement pay servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LantarexSdkTest {

    private Activity activity;
    /** For each crash handed on to the default handler: whether its report had reached the server then. */
    private static final List<Boolean> REPORTED_WHEN_HANDED_ON = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> REPORTED_WHEN_HANDED_ON.add(
                PayServer.CRASHES.stream().anyMatch(c -> c.get("msg").getAsString().contains(e.getMessage()))));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** P1: activity init sets the language, gets the server time and the app config, and sets up its processors. */
    @Test
    public void initLoadsConfigAndProcessors() throws Exception {
        assertEquals(0, init(2));
        assertEquals(2, InnerConsts.LANG);
        assertTrue(SdkProcessorManager.getInstance().getBothSdks().contains(3));
    }

    /** P6: an active event, a crash of a logged-in user and a failed payment's trace reach the servers. */
    @Test
    public void eventsCrashesAndTracesAreUploaded() throws Exception {
        assertEquals(0, init(1));
        LantarexSdk.getInstance().addActive(activity, "YOUR_APP_ID", "open-p6");
        await(() -> PayServer.EVENTS.stream().anyMatch(e -> e.get("name").getAsString().equals("active")
                && e.getAsJsonObject("events").get("openid").getAsString().equals("open-p6")));

        User user = new User();
        user.setAppid("YOUR_APP_ID");
        user.openid = "open-p6";
        user.token = "token-p6";
        AccountManager.getInstance().saveUser(user);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("p6 crash");
        });
        crashing.start();
        crashing.join();
        await(() -> PayServer.CRASHES.stream().anyMatch(c -> c.get("msg").getAsString().contains("p6 crash")));
        assertTrue(REPORTED_WHEN_HANDED_ON.contains(true));

        // a failed payment (the server refuses an amount of 0) goes to the listener and to the trace log
        int[] error = {0};
        LantarexSdk.getInstance().pay(activity, "order-p6", 0, "gem", "", "uuid-p6", (order, result, code, msg) -> error[0] = code);
        await(() -> error[0] != 0);
        await(() -> PayServer.TRACE_LOGS.stream().anyMatch(t -> t.get("two_logs").getAsString().contains("" + error[0])));
    }

    /** P5 rule: while an order is being made, a second payment is refused with 1005. */
    @Test
    public void secondPaymentWhileOneRunsIsRefused() throws Exception {
        assertEquals(0, init(1));
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        LantarexSdk.getInstance().pay(activity, "order-1", 100, "gem", "", "uuid-1", (order, result, code, msg) -> first.add(code));
        await(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView ways = picker.findViewById(Res.getInstance(activity).getId("choices_container"));
        ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);

        LantarexSdk.getInstance().pay(activity, "order-2", 100, "gem", "", "uuid-1", (order, result, code, msg) -> second.add(code));
        assertEquals(1005, (int) second.get(0));
        assertTrue(first.isEmpty());
        await(() -> PayServer.ORDERS.stream().anyMatch(o -> o.getAsJsonObject("request").get("app_order").getAsString().equals("order-1")));
    }

    /** The update listener download writes the fetched stream to its file and reports that path. */
    @Test
    public void updateDownloadWritesTheListenerFile() throws Exception {
        File file = new File(activity.getCacheDir(), "pay_listener_test.dex");
        String[] written = {null};
        new DownloadTask(file.getPath(), 1, new DownloadCallback() {
            @Override
            public boolean shouldSkip() {
                return file.exists();
            }

            @Override
            public void onDownloaded(String filePath, int taskId) {
                written[0] = filePath;
            }
        }).execute(new ByteArrayInputStream("dex".getBytes("UTF-8")));
        await(() -> written[0] != null);
        assertEquals("dex", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    private int init(int lang) throws Exception {
        int[] code = {-1};
        LantarexSdk.getInstance().initActivity(activity, lang, (ok, c, msg) -> code[0] = ok ? c : c == 0 ? -2 : c);
        await(() -> code[0] != -1);
        return code[0];
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
