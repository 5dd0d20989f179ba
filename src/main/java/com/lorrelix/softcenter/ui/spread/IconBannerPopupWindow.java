/*
 * A popup window that shows a single bitmap with a close control and reports taps to an optional
 * listener. The constructor fixes the size, turns off dismissal by outside touch, sets a
 * transparent background and inflates the layout. onClick sends image taps and close taps to the
 * listener; the image tap notifies before dismissing, and the close tap dismisses before
 * notifying.
 */
package com.lorrelix.softcenter.ui.spread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.softcenter.R;

public class IconBannerPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = IconBannerPopupWindow.class.getSimpleName();
    private ActionListener mActionListener;

    public IconBannerPopupWindow(Context context, Bitmap bitmap, int w, int h) {
        super(context);
        setWidth(w);
        setHeight(h);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.keyboardSpreadPopStype);
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
        LogManager.d(TAG, "init popup window.");

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.popup_window_icon_banner, null);
        ImageView imageView = view.findViewById(R.id.bkg);
        imageView.setImageBitmap(bitmap);
        View closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        // Both views share this window as listener; onClick tells them apart by view id.
        imageView.setOnClickListener(this);
        setContentView(view);
    }

    public void setActionListener(ActionListener l) {
        mActionListener = l;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Image tap: the listener's onClick runs first, then the popup closes; no onClose is sent
        // on this path.
        if (id == R.id.bkg) {
            if (mActionListener != null) {
                mActionListener.onClick(v);
            }
            dismiss();
        } else if (id == R.id.close) {
            dismiss();
            if (mActionListener != null) {
                mActionListener.onClose();
            }
        }
    }

    /**
     * Callbacks for the two taps; onClick receives the tapped image view.
     */
    public interface ActionListener {
        void onClick(View v);

        void onClose();
    }
}
