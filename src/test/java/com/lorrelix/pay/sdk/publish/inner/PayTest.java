package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.abc.def.ghi.ISelectPayWay.PayWay;
import com.google.gson.JsonObject;
import com.lorrelix.pay.sdk.publish.dialog.SdkRig;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.stubs.PayServer;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** P5: the app's payment goes from the pay ways through the picker (UnionPay, served by iAppPay) to an order, and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @After
    public void forgetUsers() {
        SdkRig.forgetUsers();
    }

    private static int id(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Test
    public void payWayPickedOrderCreatedAndUnpaidResultReported() throws Exception {
        Activity activity = SdkRig.start();
        final Object[] result = new Object[2];
        AccountManager.get().hostPay(activity, "order-5", 600, "Gems", "user-data", "uuid-5",
                (orderId, resultCode, errorCode, msg) -> {
                    result[0] = orderId;
                    result[1] = resultCode;
                });

        SdkRig.await(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView ways = picker.findViewById(id(activity, "id", "choices_container"));
        String unionPay = activity.getString(id(activity, "string", "union_pay"));
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            View item = ways.getAdapter().getView(i, null, ways);
            TextView name = item.findViewById(id(activity, "id", "pay_way_name"));
            if (unionPay.contentEquals(name.getText())) {
                ways.performItemClick(item, i, i);
            }
        }

        SdkRig.await(() -> result[1] != null);
        assertEquals(-2, result[1]);
        JsonObject order = PayServer.ORDERS.get(PayServer.ORDERS.size() - 1);
        JsonObject request = order.getAsJsonObject("request");
        assertEquals("order-5", request.get("app_order").getAsString());
        assertEquals(PayWay.UNION_PAY.getType(), request.get("pay_type").getAsInt());
        assertEquals(order.get("order_id").getAsString(), result[0]);
    }
}
