/*
 * Shows the logged-in user's name and avatar and sends each menu entry to another dialog through
 * toDialog. initView reads the user from AccountManager once, so the shown name, avatar and bind
 * state stay as they were when the view was built. The bind-phone entry is hidden once the user is
 * bound. Switching account first broadcasts a logout intent through the host activity and then
 * opens the account list login dialog.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.gallery.GalleryPathUtil;
import com.lorrelix.pay.sdk.publish.gallery.ModifyUserDialog;
import com.squareup.picasso.Picasso;

/**
 * The account centre of the logged-in user: switch account, bind phone (while unbound), change
 * password, edit profile, and the profile web page.
 */
public class PersonalCenterDialog extends SecondBaseDialog {

    @Override
    protected String getContentView() {
        return Rm.layout.personal_center_layout;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // This user backs every view below. Nothing here reloads it, so a change made in a child
        // dialog shows only when this dialog's view is built again.
        User user = AccountManager.getInstance().getUser();
        setText(Rm.id.tv_lantarex_game, Rm.string.personal_center);
        setText(Rm.id.tv_account, user.getDisplayName());
        ImageView head = (ImageView) findViewById(Rm.id.iv_head);
        int placeholder = getDrawable(Rm.drawable.place_holder);
        if (TextUtils.isEmpty(user.avatar)) {
            head.setImageResource(placeholder);
        } else {
            // The avatar string is encoded before Picasso loads it. The image is decoded at 80x80
            // in RGB_565, which takes two bytes per pixel, and the placeholder is shown if the
            // load fails.
            Picasso.with(mContext).load(GalleryPathUtil.encodeUriString(user.avatar)).error(placeholder)
                    .config(Bitmap.Config.RGB_565).resize(80, 80).into(head);
        }
        setText(Rm.id.tv_switch_account, Rm.string.switch_account);
        setText(Rm.id.tv_binding_phone, Rm.string.binding_phone);
        setText(Rm.id.tv_modify_pwd, Rm.string.modify_pwd);
        setText(Rm.id.tv_modify_user, Rm.string.modify_user_info_title);
        setText(Rm.id.tv_profile, Rm.string.profile);
        View bind = findViewById(Rm.id.tv_binding_phone);
        // The bind-phone view is looked up once and also gets the click listener below. While
        // hidden it cannot be tapped, so BindingPhoneDialog opens only for an unbound user.
        bind.setVisibility(user.isBind ? View.GONE : View.VISIBLE);
        setClickListener(findViewById(Rm.id.tv_switch_account), v -> {
            Activity activity = getActivity();
            if (activity != null) {
                // The logout broadcast goes out only while the dialog is attached to an activity.
                // The account list dialog opens in either case.
                Intent intent = new Intent("com.lorrelix.lantarex.sdk.logout");
                intent.putExtra("logout_sdk_result", true);
                activity.sendBroadcast(intent);
            }
            toDialog(new AccountListLoginDialog());
        });
        setClickListener(bind, v -> toDialog(new BindingPhoneDialog()));
        setClickListener(findViewById(Rm.id.tv_modify_pwd), v -> toDialog(new ModifyPwdDialog()));
        setClickListener(findViewById(Rm.id.tv_modify_user), v -> toDialog(new ModifyUserDialog()));
        setClickListener(findViewById(Rm.id.tv_profile), v -> {
            Bundle args = new Bundle();
            // WebDialog receives the key "profile" under its URL argument rather than a full
            // address.
            args.putString(WebDialog.URL, "profile");
            toDialog(new WebDialog(), args);
        });
    }
}
