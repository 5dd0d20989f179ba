package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.widget.ListView;

import com.lorrelix.pay.sdk.publish.util.CommonUtil;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.account.AccountManager.UserProfile;
import com.lorrelix.stubs.AccountServer;
import com.lorrelix.stubs.PayServer;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.pay.sdk.publish.dialog.SdkRig.dialog;
import static com.lorrelix.pay.sdk.publish.dialog.SdkRig.tap;
import static com.lorrelix.pay.sdk.publish.dialog.SdkRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** P3: phone login, saved-account login (the chosen account becomes the store's user), quick login, the logged-in user, and token login of a sub-app. */
@RunWith(RobolectricTestRunner.class)
public class LoginsTest {

    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @After
    public void forgetUsers() {
        SdkRig.forgetUsers();
    }

    @Test
    public void phoneSavedQuickAndTokenLogins() throws Exception {
        AccountServer.Account known = account("13800000002");
        AccountServer.Account other = account("13800000003");
        Activity activity = SdkRig.start();
        AccountManager accounts = AccountManager.get();

        // switch account with nobody saved: account login, then on to the SMS-code login
        SdkRig.Result phone = new SdkRig.Result();
        accounts.hostSwitchAccount(activity, phone);
        tap(dialog(activity, AccountLoginDialog.class), "tv_other_account_login");
        smsLogin(activity, known.phone);
        assertEquals(known.openId, phone.await().openid);

        // switch again: from the saved list on to the SMS-code login of a second account
        SdkRig.Result second = new SdkRig.Result();
        accounts.hostSwitchAccount(activity, second);
        tap(dialog(activity, AccountListLoginDialog.class), "ll_other_login");
        smsLogin(activity, other.phone);
        assertEquals(other.openId, second.await().openid);
        assertEquals(other.openId, accounts.getHostOpenId());

        // switch account with both saved: the one chosen (listed last, the earlier) becomes the store's user
        SdkRig.Result saved = new SdkRig.Result();
        accounts.hostSwitchAccount(activity, saved);
        BaseFragmentDialog list = dialog(activity, AccountListLoginDialog.class);
        ListView rows = (ListView) list.findViewById("lv_account");
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        tap(list, "btn_login_game");
        assertEquals(known.openId, saved.await().openid);
        assertEquals(known.openId, accounts.getHostOpenId());

        SdkRig.Result quick = new SdkRig.Result();
        accounts.hostQuickLogin(activity, quick);
        UserProfile q = quick.await();
        assertEquals(known.openId, q.openid);
        assertEquals(known.openId, accounts.getHostUserAccount().openid);

        // a sub-app logs in with the host's token and its own signature: its own open id, and the store stays logged in
        PayServer.APPS.put("SUB_APP", "SUB_SECRET");
        int ts = (int) (System.currentTimeMillis() / 1000);
        String sign = CommonUtil.md5("appid=SUB_APP&ts=" + ts + "&key=SUB_SECRET").toUpperCase();
        SdkRig.Result sub = new SdkRig.Result();
        accounts.loginSubAppByHostToken(activity, q.openid, q.token, "SUB_APP", ts, sign, sub);
        UserProfile s = sub.await();
        assertEquals("SUB_APP", s.appId);
        assertNotEquals(known.openId, s.openid);
        assertTrue(accounts.isHostLogged());
        assertEquals(known.openId, accounts.getHostOpenId());
        assertEquals(q.token, accounts.getHostUserAccount().token);
    }

    private static AccountServer.Account account(String phone) {
        AccountServer.Account a = new AccountServer.Account();
        a.phone = phone;
        a.account = phone;
        a.password = "secret";
        AccountServer.USERS.put(a.openId, a);
        return a;
    }

    private static void smsLogin(Activity activity, String phone) throws Exception {
        BaseFragmentDialog sms = dialog(activity, PhoneLoginDialog.class);
        type(sms, "edt_phone_number", phone);
        tap(sms, "btn_get_code");
        SdkRig.await(() -> AccountServer.SMS_CODES.containsKey(phone));
        type(sms, "edt_verification_code", AccountServer.SMS_CODES.get(phone));
        tap(sms, "btn_login");
    }
}
