/*
 * Drives the SDK's hosted payment in Robolectric against the replacement servers, which are
 * started once for the class. Each test starts the rig's activity and calls AccountManager.hostPay
 * with a listener that copies its arguments into a small array. It then picks a pay way in the
 * PayWayDialog through choose, waits with SdkRig.await until the listener has run, and checks the
 * listener's values together with the requests PayServer recorded. The second test also plays the
 * cashier page: it builds WebPayActivity from the started intent, calls the page's JavaScript
 * interface by reflection, and hands the activity result back to AccountManager.
 * SdkRig.forgetUsers runs after every test.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.abc.def.ghi.ISelectPayWay.PayWay;
import com.google.gson.JsonObject;
import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.publish.dialog.SdkRig;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.stubs.PayServer;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P5: the app's payment goes from the pay ways through the picker (UnionPay, served by iAppPay) to an order, and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Runs once, before any test, because hostPay's requests and the PayServer records checked
     * below depend on these servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @After
    public void forgetUsers() {
        SdkRig.forgetUsers();
    }

    /**
     * Looks up a resource id by name in the activity's own package; getIdentifier gives 0 when no
     * such resource exists, so a wrong name shows up later as a failed view or string lookup.
     */
    private static int id(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Test
    public void payWayPickedOrderCreatedAndUnpaidResultReported() throws Exception {
        Activity activity = SdkRig.start();
        // The SDK reads this subscriber id from the shadowed TelephonyManager; the last assertion
        // expects it back as the imsi of the pay-way request.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        // A lambda can only capture effectively final locals, so the listener writes into this
        // array; here index 0 is the order id and index 1 the result code.
        final Object[] result = new Object[2];
        AccountManager.get().hostPay(activity, "order-5", 600, "Gems", "user-data", "uuid-5",
                (orderId, resultCode, errorCode, msg) -> {
                    result[0] = orderId;
                    result[1] = resultCode;
                });

        choose(activity, "union_pay");

        // result[1] stays null until the listener runs, so this waits for the end of the flow.
        SdkRig.await(() -> result[1] != null);
        // The payment ends unpaid, and the listener reports that as result code -2.
        assertEquals(-2, result[1]);
        // The newest order PayServer recorded is the one this payment created.
        JsonObject order = PayServer.ORDERS.get(PayServer.ORDERS.size() - 1);
        JsonObject request = order.getAsJsonObject("request");
        assertEquals("order-5", request.get("app_order").getAsString());
        // The order request must carry UnionPay's numeric type from the PayWay enum, which shows
        // the picker tap chose that way.
        assertEquals(PayWay.UNION_PAY.getType(), request.get("pay_type").getAsInt());
        // The listener gets the server's order_id, not the app's own "order-5".
        assertEquals(order.get("order_id").getAsString(), result[0]);
        assertEquals("460001234567890", PayServer.PAY_WAY_REQUESTS.get(PayServer.PAY_WAY_REQUESTS.size() - 1).get("imsi").getAsString());
    }

    /** The cashier page reports success but the order stays pending: after the SDK's wait the listener gets 1013. */
    @Test
    public void pendingOrderAfterCashierSuccessEndsWithWaitTimeout() throws Exception {
        Activity activity = SdkRig.start();
        final Object[] result = new Object[2];
        AccountManager.get().hostPay(activity, "order-6", 600, "Gems", "user-data", "uuid-6",
                (orderId, resultCode, errorCode, msg) -> {
                    // In this test the array holds the result code at index 0 and the error code
                    // at index 1, unlike the first test.
                    result[0] = resultCode;
                    result[1] = errorCode;
                });
        choose(activity, "jd_pay");

        // peek leaves the started intent queued, so the get on the next line still finds it.
        SdkRig.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Creating, starting and resuming the cashier from the SDK's own intent lets it set up its
        // web page the way a real start would.
        WebPayActivity cashier = Robolectric.buildActivity(WebPayActivity.class, started.intent).setup().get();
        FrameLayout container = cashier.findViewById(id(activity, "id", "webView_container"));
        // The WebView is the container's first child; the object registered under this JavaScript
        // name is what the cashier page calls into.
        Object page = shadowOf((WebView) container.getChildAt(0)).getJavascriptInterface("js_bind_object_key");
        // The interface's class is reached by reflection, and setAccessible allows the call even
        // when that class is not public.
        Method payResult = page.getClass().getMethod("payResult", int.class, String.class);
        payResult.setAccessible(true);
        // Code 0 with "paid" is what the cashier page would send on success.
        payResult.invoke(page, 0, "paid");
        // The time is taken before the result is handed back, so the last assertion measures the
        // SDK's whole wait from this point.
        long reported = System.currentTimeMillis();
        // Plays the host's onActivityResult, passing on the result code and intent the cashier set
        // when it finished.
        AccountManager.get().onActivityResult(activity, started.requestCode,
                shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());

        SdkRig.await(() -> result[0] != null);
        assertEquals(-1, result[0]);
        assertEquals(1013, result[1]);
        // Example: if the listener ran 2.5 s after the hand-back, the difference would be 2500 and
        // the test would fail; the SDK must wait at least 3000 ms before it reports 1013.
        assertTrue(System.currentTimeMillis() - reported >= 3000);
    }

    /** Taps the pay way of that name in the picker. */
    private static void choose(Activity activity, String way) throws Exception {
        // Waits until the latest dialog is the pay-way picker and is showing, not some earlier
        // dialog.
        SdkRig.await(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView ways = picker.findViewById(id(activity, "id", "choices_container"));
        // The label comes from the string resource named by way, so "union_pay" is matched through
        // the shown text, not through a position.
        String label = activity.getString(id(activity, "string", way));
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            // Each item is built fresh from the adapter with no recycled view, so the match does
            // not depend on the grid having laid out its children.
            View item = ways.getAdapter().getView(i, null, ways);
            TextView name = item.findViewById(id(activity, "id", "pay_way_name"));
            // contentEquals compares the String with the TextView's CharSequence; every item whose
            // name matches is clicked, with its position used as both position and id.
            if (label.contentEquals(name.getText())) {
                ways.performItemClick(item, i, i);
            }
        }
    }
}
