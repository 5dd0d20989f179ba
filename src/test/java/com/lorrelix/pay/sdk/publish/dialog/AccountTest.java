/*
 * Drives one guest session through the account dialogs in a Robolectric activity. The session
 * starts with a guest login from the entry dialog, then binds a phone with an SMS code read from
 * the replacement server, renames the user, and changes the password through the floating icon's
 * personal centre. Finally, a rename made from the icon reaches a listener passed to showWindow.
 * Most steps are checked both in the callback result and in the server's stored account, keyed by
 * the guest's open id. The After hook clears saved users so the next test starts with none.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lorrelix.pay.sdk.library.LantarexSdk;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.publish.gallery.ModifyUserDialog;
import com.lorrelix.pay.sdk.publish.widget.EmptyView;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.account.AccountManager.UserProfile;
import com.lorrelix.stubs.AccountServer;
import com.lorrelix.stubs.ReplacementServers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.lorrelix.pay.sdk.publish.dialog.SdkRig.dialog;
import static com.lorrelix.pay.sdk.publish.dialog.SdkRig.tap;
import static com.lorrelix.pay.sdk.publish.dialog.SdkRig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P4: a guest binds a phone, edits the nickname, and changes the password from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    @After
    public void forgetUsers() {
        SdkRig.forgetUsers();
    }

    @Test
    public void bindPhoneEditProfileAndChangePasswordInPersonalCentre() throws Exception {
        Activity activity = SdkRig.start();
        AccountManager accounts = AccountManager.get();
        SdkRig.Result guest = new SdkRig.Result();
        accounts.hostAccountLogin(activity, guest);
        // The guest result is only delivered after tv_play on the entry dialog is tapped.
        tap(dialog(activity, SdkEnterDialog.class), "tv_play");
        String openId = guest.await().openid;

        SdkRig.Result bound = new SdkRig.Result();
        accounts.requestBindMobile(activity, bound);
        BaseFragmentDialog bind = dialog(activity, BindingPhoneDialog.class);
        type(bind, "edt_phone_number", "13800000004");
        tap(bind, "btn_get_code");
        // The server makes the code, so the test waits until it is stored and then types it in as
        // a user would.
        SdkRig.await(() -> AccountServer.SMS_CODES.containsKey("13800000004"));
        type(bind, "edt_verification_code", AccountServer.SMS_CODES.get("13800000004"));
        type(bind, "edt_pwd", "secret4");
        tap(bind, "btn_ok");
        assertTrue(bound.await().bindPhone);
        // The server's record for this open id now holds the bound number.
        assertEquals("13800000004", AccountServer.USERS.get(openId).phone);

        SdkRig.Result profile = new SdkRig.Result();
        accounts.modifyUserInfo(activity, profile);
        BaseFragmentDialog modify = dialog(activity, ModifyUserDialog.class);
        tap(modify, "user_name_info");
        type(modify, "edit_user_name", "Neo");
        tap(modify, "confirm");
        UserProfile named = profile.await();
        assertEquals("Neo", named.nickName);
        assertEquals("Neo", AccountServer.USERS.get(openId).nickname);

        // the floating icon opens the personal centre, and from there the password change
        accounts.enableFloatWindow(activity, true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The test expects the last child of the content view to be the EmptyView that
        // enableFloatWindow adds.
        View empty = content.getChildAt(content.getChildCount() - 1);
        assertTrue(empty instanceof EmptyView);
        empty.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        tap(floatingIcon());
        tap(dialog(activity, PersonalCenterDialog.class), "tv_modify_pwd");
        BaseFragmentDialog pwd = dialog(activity, ModifyPwdDialog.class);
        type(pwd, "edt_old_pwd", "secret4");
        type(pwd, "edt_new_pwd", "secret5");
        tap(pwd, "btn_ok");
        // The password change is checked only on the server, polled until the stored password
        // matches.
        SdkRig.await(() -> "secret5".equals(AccountServer.USERS.get(openId).password));

        // a change made in a dialog opened from the icon reaches the listener the window was shown with
        UserBean[] changed = {null};
        // Shows the window again with a listener; the second rename below must reach this
        // listener.
        LantarexSdk.getInstance().showWindow(activity, AccountManager.APP_ID, (user, code, msg) -> changed[0] = user);
        tap(floatingIcon());
        tap(dialog(activity, PersonalCenterDialog.class), "tv_modify_user");
        modify = dialog(activity, ModifyUserDialog.class);
        tap(modify, "user_name_info");
        type(modify, "edit_user_name", "Trinity");
        tap(modify, "confirm");
        // Only checks that the listener got a user, not which name it carries.
        SdkRig.await(() -> changed[0] != null);
    }

    /** The icon the SDK added to the window manager. */
    @SuppressWarnings("unchecked")
    private static View floatingIcon() throws Exception {
        // The icon is not in the activity's view tree, so it is found in WindowManagerGlobal's
        // private mViews list, which holds the views added through window managers.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View v : (List<View>) views.get(instance)) {
            // Matched by simple class name because the icon's class is not referenced directly;
            // the first match is returned.
            if (v.getClass().getSimpleName().equals("FloatingIcon")) {
                return v;
            }
        }
        throw new AssertionError("no floating icon");
    }
}
