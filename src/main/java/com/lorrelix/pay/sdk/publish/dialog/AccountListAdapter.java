/*
 * Builds list rows for remembered User accounts, showing the display name, the checked state the
 * login list uses for selection, and an avatar loaded through Picasso. Layout, view ids and the
 * placeholder drawable are all looked up at runtime through Res, and rows are reused when a
 * convertView is passed in.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.squareup.picasso.Picasso;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.gallery.GalleryPathUtil;

public class AccountListAdapter extends LorrelixBaseAdapter<User> {

    public AccountListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null != mContext) {
            // mContext is swapped for the application context, so inflation and Picasso requests
            // are not tied to an activity.
            mContext = mContext.getApplicationContext();
            Res res = Res.getInstance(mContext.getApplicationContext());
            if (convertView == null) {
                int layoutId = res.getLayout(Rm.layout.account_item_layout);
                // Inflating with a null parent means the row root's layout params from XML are not
                // applied.
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(layoutId, null);
            }
            TextView tv_account = (TextView) convertView.findViewById(res.getId(Rm.id.tv_account));
            CheckBox ckb_choose = (CheckBox) convertView.findViewById(res.getId(Rm.id.ckb_choose));
            ImageView iv_head = (ImageView) convertView.findViewById(res.getId(Rm.id.iv_head));
            User user = getItem(position);
            if (user != null) {
                tv_account.setText((user.getDisplayName()));
                ckb_choose.setChecked(user.isChecked());
                int placeholderId = Res.getInstance(mContext.getApplicationContext()).getDrawable(Rm.drawable.place_holder);

                String avatarUrl = user.avatar;

                // A placeholder id of zero or less skips the avatar step entirely.
                if (placeholderId > 0) {
                    if (TextUtils.isEmpty(avatarUrl)) {
                        // The pending Picasso request on this reused ImageView is cancelled first,
                        // so a late load started for an earlier row cannot replace the
                        // placeholder.
                        Picasso.with(mContext).cancelRequest(iv_head);
                        iv_head.setImageResource(placeholderId);
                    } else {
                        // The URL is encoded before loading. Images are decoded as RGB_565 at 80
                        // by 80, which uses half the bytes per pixel of ARGB_8888, and a failed
                        // load shows the placeholder.
                        Picasso.with(mContext)
                                .load(GalleryPathUtil.encodeUriString(avatarUrl))
                                .error(placeholderId)
                                .config(Bitmap.Config.RGB_565)
                                .resize(80, 80)
                                .into(iv_head);
                    }
                }
            }
        }
        return convertView;
    }
}
