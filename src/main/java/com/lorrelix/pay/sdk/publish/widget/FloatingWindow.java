/*
 * Singleton that shows a floating icon over the current activity as an application panel window.
 * show keeps the activity weakly, creates one EmptyView and inserts it into the content view; when
 * that view draws it calls attachToWindow with a window token, which builds the layout params once
 * and adds or relayouts the FloatingIcon through the WindowManager. Dragging the icon flows back
 * through onPositionChanged into those params. A click opens a personal-center or login dialog,
 * registers the user listener for it and dismisses the icon; the dialog's life callbacks then post
 * show or dismiss through a Handler.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.DialogLifeListener;
import com.lorrelix.pay.sdk.publish.dialog.PersonalCenterDialog;
import com.lorrelix.pay.sdk.publish.dialog.PhoneLoginDialog;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.lang.ref.WeakReference;

public class FloatingWindow implements View.OnClickListener, DialogLifeListener, WindowAttachListener, FloatingIcon.PositionListener {

    /**
     * Preference key for the boolean that a long press on the icon inverts.
     */
    private static final String PATCH_KEY = "user_local_patch_345";
    private static FloatingWindow instance = new FloatingWindow();
    private EmptyView emptyView;
    private FloatingIcon floatingIcon;
    /**
     * Weak, so the singleton does not keep a finished activity alive; onClick checks it before
     * use.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Built once on the first attach; only the token and x/y change afterwards.
     */
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Taken from the first activity shown and reused for later ones.
     */
    private WindowManager windowManager = null;
    private BadamUserListener userListener;
    public static FloatingWindow getInstance() {
        if (instance == null) {
            instance = new FloatingWindow();
        }
        return instance;
    }

    public void show(Activity activity, BadamUserListener listener) {
        if (activity == null) {
            return;
        }
        this.userListener = listener;
        if(activityRef != null){
            activityRef.clear();
        }
        this.activityRef = new WeakReference<>(activity);
        Logger.debug("show window:" + activity.getClass().getSimpleName());
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        ViewGroup contentView = findContentView(activity);
        if (contentView == null) {
            Logger.debug("activity content is null");
            return;
        }

        // Only one marker is created: if the static counter is above zero while this field is
        // still null, show returns without showing anything.
        if (emptyView == null) {
            synchronized (this) {
                if (EmptyView.instanceCount > 0) {
                    return;
                } else {
                    // The application context keeps the marker view from holding the activity.
                    emptyView = new EmptyView(activity.getApplicationContext());
                    emptyView.addListener(this);
                }
            }
        }
        Logger.error("empty count:" + EmptyView.instanceCount);


        // If the marker is not in this activity's tree, it is detached from any previous parent (a
        // view can have only one) and added, and its next draw triggers attachToWindow. If it is
        // already there no new draw may come, so the saved token is reused directly.
        if (!containsEmptyView(contentView, emptyView, 0)) {
            if (emptyView.getParent() != null) {
                ViewParent parent = emptyView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(emptyView);
                }
            }
            contentView.addView(emptyView);
        } else {
            if (layoutParams != null && layoutParams.token != null) {
                attachToWindow(activity, layoutParams.token, emptyView.id, activity.getPackageName());
            }
        }
    }

    /**
     * Prefers the android.R.id.content container and falls back to the decor view; returns null
     * only if neither is a ViewGroup.
     */
    private ViewGroup findContentView(Activity activity) {
        ViewGroup contentView = null;
        View view = activity.findViewById(android.R.id.content);
        if (view != null && view instanceof ViewGroup) {
            return (ViewGroup) view;
        }

        view = activity.getWindow().getDecorView();
        if (view != null && view instanceof ViewGroup) {
            return (ViewGroup) view;
        }

        return contentView;
    }

    @Override
    public void attachToWindow(Context context, IBinder applicationWindowToken, int id, String packageName) {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = packageName;
            layoutParams.width = Utils.dp2px(context, 50f);
            layoutParams.height = Utils.dp2px(context, 50f);
            // Not-focusable plus not-touch-modal lets key input, and touches outside the 50 dp
            // square, go to the activity underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        }
        // Refreshed on every call because each activity window has its own token; a stale one
        // makes addView throw BadTokenException, which is caught below.
        layoutParams.token = applicationWindowToken;
        Logger.error("ImageView count:" + FloatingIcon.instanceCount);
        if (floatingIcon == null) {
            floatingIcon = new FloatingIcon(context.getApplicationContext());
            // The long-press toggle is installed only when the icon resource resolves to a
            // positive id, and it replaces FloatingIcon's own long-click listener.
            int icon = Res.getInstance(context.getApplicationContext()).getMipmap(Rm.mipmap.personal_icon);
            if (icon > 0) {
                floatingIcon.setImageResource(icon);

                floatingIcon.setLongClickable(true);
                floatingIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Each long press inverts the stored flag and shows the new value in a
                        // toast.
                        boolean patches = !(boolean) SharedPreferencesUtil.getData(PATCH_KEY, false);
                        String text = "345_0_" + patches;
                        SharedPreferencesUtil.putData(PATCH_KEY, patches);
                        ToastUtil.showShortToast(v.getContext(), text);
                        return true;
                    }
                });
            }
            // The listener is set before notifyPosition so the initial x and y reach the layout
            // params before addView.
            floatingIcon.setPositionListener(this);
            floatingIcon.notifyPosition();
            // Clicks reach onClick through DebounceClick rather than a direct setOnClickListener.
            DebounceClick.onClick(floatingIcon, this);
            try {
                windowManager.addView(floatingIcon, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            try {
                // Already shown: just apply the possibly new token and position.
                windowManager.updateViewLayout(floatingIcon, layoutParams);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Shares its monitor with the creation block in show. Nulling the icon makes the next attach
     * build a fresh one; the marker counter is decremented, but the emptyView field is kept and
     * reused by the next show.
     */
    public synchronized void dismiss(String trace) {
        if (floatingIcon != null) {
            if (windowManager != null) {
                try {
                    windowManager.removeViewImmediate(floatingIcon);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        if (floatingIcon != null) {
            floatingIcon.release();
            floatingIcon.destroyDrawingCache();
        }
        floatingIcon = null;

        EmptyView.release();

        Logger.debug("dismissWindow:" + trace);
    }

    @Override
    public void onClick(View v) {
        if (activityRef != null) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                User user = AccountManager.getInstance().getUser();
                SecondBaseDialog dialog;
                // The personal center opens only when a user is logged in under the same app id as
                // the pay SDK; otherwise the phone login dialog opens.
                if (user != null && TextUtils.equals(user.getAppid(), PaySdk.getPayAppId())) {
                    dialog = new PersonalCenterDialog();
                } else {
                    dialog = new PhoneLoginDialog();
                }
                // This is how the dialog's life callbacks reach intoView.
                dialog.setLifeListener(FloatingWindow.this);
                FragmentTransaction tran = activity.getFragmentManager().beginTransaction();
                tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                if(userListener != null){
                    // The dialog owns this key and releases it itself, so dismiss must not take it.
                    dialog.setArgument(LantarexLoginManager.registerListener(userListener), false);
                }
                dialog.show(tran);

                // The icon is removed while the dialog is up.
                dismiss("on floating window click,");
            }
        }
    }

    /**
     * x and y are copied even when updateWindow is false, and a relayout happens only when it is
     * true. On KitKat and later, relayout is skipped until the icon is attached, since
     * updateViewLayout throws IllegalArgumentException for a view not in the window manager; older
     * versions rely on the catch.
     */
    @Override
    public void onPositionChanged(FloatingIcon.Position position, boolean updateWindow) {
        if (layoutParams != null) {
            if (floatingIcon != null) {
                layoutParams.x = position.x;
                layoutParams.y = position.y;
                if (updateWindow) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (floatingIcon.isAttachedToWindow()) {
                                windowManager.updateViewLayout(floatingIcon, layoutParams);
                            }
                        } else {
                            windowManager.updateViewLayout(floatingIcon, layoutParams);
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Logger.error(e);
                    }
                }
            }
        }
    }

    @Override
    public void intoView(final boolean visibility, final Activity activity) {
        // The Handler binds to the calling thread's looper, so that thread must have one; posting
        // defers the change until the current callback returns.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                // true dismisses the icon; false shows it again on the given activity with the
                // stored user listener.
                if (!visibility) {
                    show(activity, userListener);
                } else {
                    dismiss("into view" + activity.getClass().getSimpleName());
                }
            }
        });
    }


    /**
     * Depth-first search for this exact view instance, returning on the first match.
     */
    private boolean containsEmptyView(ViewGroup group, View view, int count) {
        if (group == null || view == null) {
            return false;
        }
        int num = group.getChildCount();
        for (int i = 0; i < num; i++) {
            View sub = group.getChildAt(i);
            if (EmptyView.class.getSimpleName().equals(sub.getTag())) {
                count++;
            }
            if (sub == view) {
                return true;
            } else if (sub instanceof ViewGroup) {
                if (containsEmptyView((ViewGroup) sub, view, count)) {
                    return true;
                }
            }
        }
        return false;
    }
}
