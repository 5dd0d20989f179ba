/*
 * Tests AccountManager.hostAccountLogin against the replacement account server, moving through the
 * entry dialog by tapping views by id. The first test runs four logins in order, each relying on
 * what the step before left. A guest login saves a user, and the next call logs that user in
 * without a tap. Saved users are then cleared before registering a phone account, and cleared
 * again before logging into that account with its password. The second test saves a user whose
 * token the server no longer holds and expects the account list dialog instead of a result.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.account.AccountManager.UserProfile;
import com.lorrelix.stubs.AccountServer;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** P2: the login hub the app opens (AccountManager.hostAccountLogin): guest, saved token, register, login. */
@RunWith(RobolectricTestRunner.class)
public class SdkEnterDialogTest {

    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @After
    public void forgetUsers() {
        // Clears saved users so the next test starts without any.
        SdkRig.forgetUsers();
    }

    @Test
    public void guestThenSavedTokenThenRegisterThenLogin() throws Exception {
        Activity activity = SdkRig.start();
        AccountManager accounts = AccountManager.get();

        SdkRig.Result guest = new SdkRig.Result();
        accounts.hostAccountLogin(activity, guest);
        // The guest result arrives only after tv_play is tapped.
        tap(dialog(activity, SdkEnterDialog.class), "tv_play");
        UserProfile g = guest.await();
        assertFalse(g.openid.isEmpty());
        // The token given to the app must match the one the server stored for that open id.
        assertEquals(g.token, AccountServer.USERS.get(g.openid).token);
        assertEquals(g.openid, accounts.getHostOpenId());

        // the saved user's token is checked with the server and logs in without a tap
        SdkRig.Result saved = new SdkRig.Result();
        accounts.hostAccountLogin(activity, saved);
        // No dialog is tapped here; the login depends on the user the guest step saved.
        assertEquals(g.openid, saved.await().openid);

        // register from the hub, through the hop to the register dialog
        SdkRig.forgetUsers();
        SdkRig.Result registered = new SdkRig.Result();
        accounts.hostAccountLogin(activity, registered);
        tap(dialog(activity, SdkEnterDialog.class), "btn_register");
        BaseFragmentDialog register = dialog(activity, PhoneRegisterDialog.class);
        type(register, "edt_phone_number", "13800000001");
        tap(register, "btn_get_code");
        SdkRig.await(() -> AccountServer.SMS_CODES.containsKey("13800000001"));
        type(register, "edt_verification_code", AccountServer.SMS_CODES.get("13800000001"));
        type(register, "edt_pwd", "secret1");
        tap(register, "btn_register");
        UserProfile r = registered.await();
        // The registered account's name is the phone number typed in.
        assertEquals("13800000001", r.account);
        // A different open id shows a new account was made rather than the guest reused.
        assertNotEquals(g.openid, r.openid);

        // log in from the hub: no saved account leads to the account login
        SdkRig.forgetUsers();
        SdkRig.Result login = new SdkRig.Result();
        accounts.hostAccountLogin(activity, login);
        // With no saved account, the login button leads to AccountLoginDialog, which is awaited
        // next.
        tap(dialog(activity, SdkEnterDialog.class), "btn_login");
        BaseFragmentDialog account = dialog(activity, AccountLoginDialog.class);
        type(account, "edt_account", "13800000001");
        type(account, "edt_pwd", "secret1");
        tap(account, "btn_login");
        assertEquals(r.openid, login.await().openid);
        // The account logged in with the password becomes the host's user.
        assertEquals(r.openid, accounts.getHostUserAccount().openid);
    }

    /** A saved account whose token a newer login replaced is asked to log in again, not logged in with the refused token. */
    @Test
    public void savedAccountWithReplacedTokenIsAskedToLogIn() throws Exception {
        Activity activity = SdkRig.start();
        AccountServer.Account account = new AccountServer.Account();
        account.account = "13800000009";
        // The server holds "newer-login" while the saved user below holds "replaced", so the token
        // check refuses the saved one.
        account.token = "newer-login";
        AccountServer.USERS.put(account.openId, account);
        User saved = new User();
        saved.setAppid(PaySdk.getPayAppId());
        saved.openid = account.openId;
        saved.token = "replaced";
        saved.account = account.account;
        // Fully qualified because AccountManager in this file names the softcenter class.
        com.lorrelix.pay.sdk.publish.common.AccountManager.getInstance().saveUser(saved);

        SdkRig.Result result = new SdkRig.Result();
        AccountManager.get().hostAccountLogin(activity, result);
        // The test waits for the account list dialog to show.
        dialog(activity, AccountListLoginDialog.class);
        // The code is still the Result's starting value, so the callback was never called with the
        // refused token.
        assertEquals(Integer.MIN_VALUE, result.code);
    }
}
