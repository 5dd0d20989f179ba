/*
 * Builds a transparent, title-less dialog window whose content is a layout resolved by name, and
 * gives subclasses name-based helpers for views, strings, hints, colors, dimensions and drawables.
 * A FragmentArguments parcelable holds a callback token and a persisted flag. onCreate reads it,
 * and loginSuccess, loginFailure and onDestroy pass the token to
 * LantarexLoginManager.takeListener. The isAttach flag, kept by onAttach, onStart and onDetach,
 * guards the resource helpers so they return defaults when the fragment is not attached. toDialog
 * swaps to another dialog while passing on the same arguments and life listener. The show and
 * dismiss overrides log exceptions instead of throwing them.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;

/**
 * The constructor is package-private, so subclasses must live in this package. Subclasses supply a
 * layout name through getContentView, or return an empty name and build the view in
 * getContentViewSecondary.
 */
public abstract class BaseFragmentDialog extends DialogFragment {

    protected final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    protected final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final String ARGUMENT = "arguments";
    protected Context mContext;
    protected boolean isAttach = false;
    protected FragmentArguments args;
    protected Res mRes;
    protected String LANG = InnerConsts.getLang();
    protected View contView;
    protected DialogLifeListener mLifeListener;
    /**
     * Set by toDialog so that onDestroy leaves the token for the next dialog.
     */
    private boolean handedOn;

    BaseFragmentDialog() {
    }

    /**
     * Replaces any earlier arguments with a fresh bundle. onCreate reads it back, so it has to be
     * set before the dialog is created.
     */
    public void setArgument(String cbToken, boolean persisted) {
        Bundle bundle = new Bundle();
        FragmentArguments args = new FragmentArguments();
        args.setToken(cbToken);
        args.setPersisted(persisted);
        bundle.putParcelable(ARGUMENT, args);
        setArguments(bundle);
    }

    protected abstract String getContentView();

    protected abstract void initView(View view, Bundle bundle);

    /**
     * Runs only until mContext is first set. It keeps the application context rather than the
     * activity, and creates mRes from it.
     */
    private void initContext(Activity activity) {
        if (mContext == null && activity != null) {
            mContext = activity.getApplicationContext();
            mRes = Res.getInstance(mContext);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttach = true;
        initContext(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the flag for a fragment that is still added, so the guarded helpers work again
        // after a restart.
        if (isAdded()) {
            isAttach = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            initContext(getActivity());
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            args = bundle.getParcelable(ARGUMENT);
        }
        // Falls back to empty arguments so that later args.getToken() and args.isPersisted() calls
        // always have an object to read.
        if (args == null) {
            args = new FragmentArguments();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Exceptions from the platform call are logged and swallowed, so context setup is skipped
        // if super throws.
        try {
            super.onActivityCreated(savedInstanceState);
            if (getActivity() != null) {
                initContext(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The title feature has to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);

        LinearLayout rootView = new LinearLayout(getActivity());
        View contentView = null;
        // An empty layout name selects getContentViewSecondary, which is null by default. A name
        // that resolves to an id of 0 or less leaves the root with no content.
        if (TextUtils.isEmpty(getContentView())) {
            contentView = getContentViewSecondary();
        } else {
            int id = mRes.getLayout(getContentView());
            if (id > 0) {
                contentView = inflater.inflate(id, container, false);
            }
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        if (contentView != null) {
            rootView.addView(contentView);
        }
        int lrPadding = getPaddingLr();
        // Only left and right padding is set. This centres the content at its maximum width, as
        // computed in getPaddingLr.
        rootView.setPadding(lrPadding, 0, lrPadding, 0);
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
        }
        // contView is the container that findViewById searches, so it is the inflated layout when
        // there is one and the bare root otherwise.
        if (contentView != null) {
            contView = contentView;
        } else {
            contView = rootView;
        }

        // A tap on the root that no child consumes, including the side padding, closes the dialog.
        // Subclasses can clear this listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // initView gets the root view and the arguments bundle, or an empty bundle, never null.
        initView(rootView, data);

        return rootView;
    }

    /**
     * Example: a 1080 px screen and a 900 px maximum width give (1080 - 900) / 2 = 90 px on each
     * side. A screen narrower than the maximum gives 0 or less, so the dialog_margin_lr dimension
     * is used instead, with 20 dp as its default.
     */
    protected int getPaddingLr() {
        int width = getDimen(Rm.dimen.dialog_max_width, 300);
        int deviceWidth = getDeviceWidth();
        int paddingLr = (deviceWidth - width) / 2;
        if (paddingLr <= 0) {
            paddingLr = getDimen(Rm.dimen.dialog_margin_lr, 20);
        }
        return paddingLr;
    }

    protected View getContentViewSecondary() {
        return null;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The window and content size are reapplied on every resume, because they can be reset after
     * the dialog is shown. The life listener is then told the view is visible, and onDismiss later
     * sends the matching false.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(MATCH_PARENT, WRAP_CONTENT);
            }
            if (contView != null) {
                contView.getLayoutParams().width = MATCH_PARENT;
                contView.getLayoutParams().height = WRAP_CONTENT;
            }
            if (mLifeListener != null) {
                mLifeListener.intoView(true, getActivity());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mLifeListener != null) {
            mLifeListener.intoView(false, getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getLayoutParams() != null) {
                group.getLayoutParams().width = MATCH_PARENT;
                group.getLayoutParams().height = WRAP_CONTENT;
            }
        }

    }

    /**
     * Dismisses first, then takes the listener registered for this token and reports the user with
     * code 0 and an empty message. If no listener is found, nothing is reported.
     */
    protected void loginSuccess(User user) {
        dismiss();
        BadamUserListener listener = LantarexLoginManager.takeListener(args.getToken(), args.isPersisted());
        if (listener != null) {
            listener.onUserResult(new UserBean(user), 0, "");
        }
    }

    /**
     * Same path as loginSuccess, but it reports a null user with the given code and message.
     */
    protected void loginFailure(int code, String msg) {
        dismiss();
        BadamUserListener listener = LantarexLoginManager.takeListener(args.getToken(), args.isPersisted());
        if (listener != null) {
            listener.onUserResult(null, code, msg);
        }
    }

    /**
     * handedOn is set before dismiss, so this dialog's onDestroy does not take the listener. The
     * same args object goes to the new dialog under the shared key. Entries in the extra bundle
     * are added afterwards, so a key named the same would replace it.
     */
    protected void toDialog(BaseFragmentDialog newDialog, Bundle bundle) {
        if (newDialog != null) {
            handedOn = true;
            dismiss();
            Bundle arguments = new Bundle();
            arguments.putParcelable(ARGUMENT, args);
            if (bundle != null) {
                arguments.putAll(bundle);
            }
            newDialog.setArguments(arguments);
            if (mLifeListener != null){
                newDialog.setLifeListener(mLifeListener);
            }
            newDialog.show(getFragmentManager(), newDialog.getClass().getSimpleName());

        }
    }

    protected void toDialog(BaseFragmentDialog newDialog) {
        toDialog(newDialog, new Bundle());
    }


    public final void show(FragmentTransaction transaction) {
        show(transaction, getClass().getSimpleName());
    }

    /**
     * Resolves the id by name and searches contView, so it only works after onCreateView has set
     * that field. Every TextView it returns gets the asset typeface, loaded again on each call.
     */
    public View findViewById(String idName) {
        Res instance = Res.getInstance(getActivity().getApplicationContext());
        int id = instance.getId(idName);
        View view = contView.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "lantarex/ALKATIP_Basma_Tom.TTF"));
        }
        return view;
    }

    /**
     * idName is tried as a string resource name, and if there is no such resource the name itself
     * is shown as the text.
     */
    protected void setText(TextView tv, String idName) {
        if (tv != null) {
            int id = mRes.getString(idName);
            if (id > 0) {
                tv.setText(id);
            } else {
                tv.setText(idName);
            }
        }
    }

    protected void setHint(TextView tv, String idName) {
        if (tv != null) {
            int id = mRes.getString(idName);
            if (id > 0) {
                tv.setHint(id);
            } else {
                tv.setHint(idName);
            }
        }
    }

    /**
     * The size is applied to the whole hint and read as dp, because AbsoluteSizeSpan gets true for
     * its second argument. For example, 12 gives a 12 dp hint whatever the field's text size is.
     */
    protected void setHint(TextView textView, String idName, int spVal) {
        if (textView != null) {
            int id = mRes.getString(idName);
            String hintVal;
            if (id > 0) {
                hintVal = getString(id);
            } else {
                hintVal = idName;
            }
            SpannableString hintSpanVal = new SpannableString(hintVal);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(spVal, true);
            hintSpanVal.setSpan(ass, 0, hintSpanVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setHint(new SpannedString(hintSpanVal));
        }
    }

    protected void setHint(String idName, String hintIdName, int spVal) {
        TextView tv = (TextView) findViewById(idName);

        if (tv != null) {
            setHint(tv, hintIdName, spVal);
        }
    }

    /**
     * Both arguments are names: the first finds the view, and the second is looked up as a string
     * resource with a literal fallback.
     */
    protected void setText(String idName, String value) {
        setText((TextView) findViewById(idName), value);
    }

    protected void setHint(String idName, String value) {
        setHint((TextView) findViewById(idName), value);
    }

    /**
     * Returns the name unchanged when the fragment is detached or the name matches no resource, so
     * callers always get a non-null string for a non-null name.
     */
    public String getString(String name) {
        if (isAttach && isAdded()) {
            int id = mRes.getString(name);
            return (id > 0) ? getString(id) : name;
        }
        return name;
    }

    public String getResString(String name) {
        return getString(name);
    }

    public int getColor(String name) {
        // When detached, the result is opaque black and mRes is not consulted.
        return (isAttach && isAdded()) ? getResources().getColor(mRes.getColor(name)) : 0xFF000000;
    }

    /**
     * defaultVal is in dp. It is converted to pixels when the fragment is detached or the
     * dimension name is not found.
     */
    protected int getDimen(String name, int defaultVal) {
        if (isAttach && isAdded()) {
            int id = mRes.getDimen(name);
            if (id > 0) {
                return (int) getResources().getDimension(id);
            }
        }
        return dp2px(defaultVal);
    }

    protected int getDrawable(String name) {
        // When detached, the drawable named place_holder is looked up instead of the requested
        // one.
        return (isAdded() && isAttach) ? mRes.getDrawable(name) : mRes.getDrawable("place_holder");
    }

    protected void setBackgroundDrawable(View view, String name) {
        if (view != null && !TextUtils.isEmpty(name)) {
            int id = getDrawable(name);
            if (id > 0) {
                view.setBackgroundResource(id);
            }
        }
    }

    public void showLongToast(String idName) {
        if (isAttach && isAdded()) {
            String id = getString(idName);
            Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses mContext, so it depends on initContext having run.
     */
    protected int dp2px(float dpVal) {
        return Utils.dp2px(mContext, dpVal);
    }


    protected void showProgress(boolean show) {
    }

    protected void fullScreen() {

    }

    protected LinearLayout getContainerView() {
        Activity activity = getActivity();
        return activity == null ? null : (LinearLayout) activity.findViewById(mRes.getId(Rm.id.root_layout));
    }

    protected final int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public final void setLifeListener(DialogLifeListener lifeListener) {
        mLifeListener = lifeListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // -1 is returned when the platform call throws, instead of a back stack id.
        int result = -1;
        try {
            result = super.show(transaction, tag);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        return result;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());

        }
    }

    @Override
    public void onDestroy() {
        // The value returned by takeListener is ignored here.
        super.onDestroy();
        // Only this dialog's own listener, and not when toDialog handed the token on.
        if (!handedOn && args != null && !args.isPersisted()) {
            LantarexLoginManager.takeListener(args.getToken(), false);
        }
    }
}
