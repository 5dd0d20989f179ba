/*
 * Shows the gift bags of one app in a list and lets the user claim a gift code. The fragment
 * creates its GiftBagPresenter in onCreate, fills the list with blank placeholders in
 * onCreateView, then asks the presenter to load. When results arrive they replace the
 * placeholders; if none come back, the empty views are shown instead. On click, each row's
 * ViewHolder decides whether the user must log in or install the app first, and otherwise asks the
 * presenter for a code. A claimed code is shown in a dialog and copied to the clipboard, and from
 * there the user can open the app.
 */
package com.lorrelix.softcenter.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerFragment;
import com.lorrelix.softcenter.bean.ResultBean;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.bean.meta.GiftBagMeta;
import com.lorrelix.softcenter.bean.meta.GiftCodeMeta;
import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.manager.download.PackageManager;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.TypeFactory;
import com.lorrelix.softcenter.recycler.Visible;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;
import com.lorrelix.softcenter.widgets.RecyclerDivider;

import java.util.ArrayList;
import java.util.List;

public class GiftBagFragment extends PagerFragment implements GiftBagContract.View {
    /**
     * Argument key under which create stores the AppMeta that onCreate reads back.
     */
    private static final String EXTRA_APP_META = "extra_app_meta";
    private BaseRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with the adapter. It starts with placeholders and is cleared and
     * refilled in place, so the adapter sees the new items after notifyDataSetChanged.
     */
    private List<Visible> mVisibles;
    private GiftBagContract.Presenter mPresenter;
    private AppMeta mAppMeta;
    private TextView mEmptyMsg;
    private ImageView mEmptyCar;
    /**
     * The app's own download manager from manager.download, used to open or install the app, not
     * the Android framework class.
     */
    private final PackageManager mPackageManager = PackageManager.get();
    /**
     * Success dialog, kept in a field so its cancel button can dismiss it.
     */
    private Dialog mDialog;

    /**
     * Passes the AppMeta through the arguments. onCreate reads it without a null check, so a
     * fragment built any other way fails there.
     */
    public static GiftBagFragment create(@NonNull AppMeta appMeta) {
        GiftBagFragment fragment = new GiftBagFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_APP_META, appMeta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(GiftBagContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Pages getPage() {
        return Pages.GIFT_BAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AppMeta must be read before the presenter is built, because the GiftBagPresenter
        // constructor calls getAppId. The constructor also registers the presenter through
        // setPresenter, which is the only place the instance is kept.
        mAppMeta = getArguments().getParcelable(EXTRA_APP_META);
        new GiftBagPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gift_bag, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mEmptyCar = (ImageView) root.findViewById(R.id.empty_icon);
        mEmptyMsg = (TextView) root.findViewById(R.id.empty_msg);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new RecyclerDivider(getActivity(), LinearLayout.VERTICAL, R.drawable.padding_recycler_divier));
        mRecyclerView.setHasFixedSize(true);
        // Ten empty GiftBagMeta rows act as placeholders. setUpView skips items without a gift
        // name, so these rows keep the layout's look and get no click listener until real data
        // replaces them.
        mVisibles = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            mVisibles.add(new GiftBagMeta());
        }
        mAdapter = getAdapter(mVisibles);
        mRecyclerView.setAdapter(mAdapter);
        // Loading starts only after mVisibles and mAdapter exist, since onLoadResult writes to
        // both.
        mPresenter.subscribe();
        return root;
    }

    @Override
    public void onLoadResult(List<GiftBagMeta> metas) {
        // A null or empty list hides the RecyclerView and shows the empty icon and message. A
        // failed load never calls this method, so the placeholders stay on screen.
        if (metas != null && metas.size() > 0) {
            mVisibles.clear();
            mVisibles.addAll(metas);
            mAdapter.notifyDataSetChanged();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyMsg.setVisibility(View.VISIBLE);
            mEmptyCar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getAppId() {
        return mAppMeta.getAppId();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onGiftGetFailed(Throwable throwable) {
        AppUtils.showLongToast(getActivity(), R.string.failed_get_gift);
    }

    @Override
    public void onGiftGetSucceed(ResultBean<GiftCodeMeta> resultBean) {
        //展示获取成功的对话框
        GiftCodeMeta giftCode = resultBean.getData();
        // Result code 0 with a non-null code counts as success; any other result shows the
        // server's message in a toast instead.
        if (resultBean.getResult() == 0 && giftCode != null) {
            mDialog = showDialog(getActivity(), R.string.get_gift_succeed_title, R.string.get_gift_succeed, giftCode.getGiftCode(),
                    R.string.enter_game, R.string.cancel, v -> {
                        // Confirm opens the app and tags the source with the page name in lower
                        // case, which is gift_bag for Pages.GIFT_BAG.
                        mPackageManager.create().meta(mAppMeta).pos(getPage().name().toLowerCase()).open();
                    },
                    v -> {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    });
        } else {
            AppUtils.showLongToast(getActivity(), resultBean.getMessage());
        }
    }

    /**
     * Every row uses the item_gift_bag layout, whose id doubles as the single view type. Each
     * holder gets this fragment, the AppMeta and the presenter, so it can handle clicks on its
     * own.
     */
    private BaseRecyclerAdapter getAdapter(List<Visible> visibles) {
        return new BaseRecyclerAdapter<>(getActivity(), visibles, new TypeFactory() {
            @Override
            public int type(int position, Object visible) {
                return R.layout.item_gift_bag;
            }

            @Override
            public BaseViewHolder createViewHolder(int type, View itemView) {
                return new ViewHolder(GiftBagFragment.this, itemView, mAppMeta, mPresenter);
            }

            @Override
            public View getListContainer() {
                return mRecyclerView;
            }
        });
    }

    /**
     * Row holder that binds one gift and handles its claim button. It also serves as the login
     * callback, so a successful login repeats the click.
     */
    private static class ViewHolder extends BaseViewHolder<GiftBagMeta> implements View.OnClickListener, AccountManager.LoggedResultCallback {
        private final TextView mTitle;
        private final TextView mContent;
        private final TextView mDescription;
        private final TextView mGetGift;
        private final AppMeta mAppMeta;
        private final GiftBagContract.Presenter mPresenter;
        private final GiftBagFragment mBagFragment;
        /**
         * Set only when a real gift is bound, which is also when the click listener is attached,
         * so onClick never sees it null.
         */
        private GiftBagMeta mGiftBagMeta;
        /**
         * Login or install prompt, assigned from showDialog's return value so the button listeners
         * can dismiss it.
         */
        private Dialog dialog;


        private ViewHolder(GiftBagFragment fragment, View itemView, AppMeta meta, GiftBagContract.Presenter presenter) {
            super(itemView);
            mAppMeta = meta;
            mPresenter = presenter;
            mBagFragment = fragment;
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mContent = (TextView) itemView.findViewById(R.id.content);
            mDescription = (TextView) itemView.findViewById(R.id.times_limit);
            mGetGift = (TextView) itemView.findViewById(R.id.get);
        }

        @Override
        public void setUpView(GiftBagMeta meta, int position, View holder) {
            // Placeholder items have an empty gift name and are left untouched. For real items the
            // text backgrounds are cleared, which removes the placeholder look.
            if (!TextUtils.isEmpty(meta.getGiftName())) {
                mGiftBagMeta = meta;
                mTitle.setText(meta.getGiftName());
                mContent.setText(meta.getContent());
                mDescription.setText(meta.getDescribe());

                mGetGift.setEnabled(true);
                mGetGift.setOnClickListener(this);
                mTitle.setBackground(null);
                mContent.setBackground(null);
                mDescription.setBackground(null);
            }
        }

        @Override
        public void onClick(View view) {
            GiftBagMeta meta = mGiftBagMeta;
            AccountManager account = AccountManager.get();
            // Checks run in this order. A login-required gift with no host login prompts for login
            // first. Next, a download-required gift goes through requestInstall. Otherwise the
            // code is requested with the stored user's openid and token, or with nulls when no
            // profile is stored.
            if (meta.isRequestLogin() && !account.isHostLogged()) {
                dialog = showDialog(mBagFragment.getActivity(), R.string.gift_bag_dialog_alert,
                        R.string.request_login_for_gift, null, R.string.to_login, R.string.cancel, v -> {
                            // The holder itself is passed as the callback, so onLogged can repeat
                            // this click after login.
                            account.hostAccountLogin(mBagFragment.getActivity(), this);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }, v -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        });
            } else if (meta.isRequestDownload()) {
                requestInstall(mAppMeta);
            } else {
                AccountManager.UserProfile user = account.getHostUserAccount();
                mPresenter.getGiftBag(mGiftBagMeta, user == null ? null : user.openid, user == null ? null : user.token);
            }
        }

        private void requestInstall(AppMeta meta) {
            // If the app's package is not installed, confirming starts a download through
            // PackageManager with pausing turned off and autoAction. If it is already installed,
            // the gift is requested directly with the current openid and token.
            if (!AppUtils.isInstalled(itemView.getContext(), meta.getPackageName())) {
                dialog = showDialog(mBagFragment.getActivity(), R.string.gift_bag_dialog_alert, R.string.request_download_for_gift,
                        null, R.string.download_install, R.string.cancel, v -> {
                            PackageManager.get().create().meta(mAppMeta).pos(mBagFragment.getPage().name().toLowerCase()).canPause(false).autoAction();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }, v -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        });
            } else {
                AccountManager manager = AccountManager.get();
                AccountManager.UserProfile account = manager.getHostUserAccount();
                String openid = account == null ? null : account.openid;
                String token = account == null ? null : account.token;
                mPresenter.getGiftBag(mGiftBagMeta, openid, token);
            }
        }

        @Override
        public void onLogged(AccountManager.UserProfile user, String payload, int error) {
            if (user != null) {
                onClick(null);
            }
        }

    }

    /**
     * Builds and shows the prompt dialog shared by the success, login and install cases. The
     * dialog's onCreate, which runs when show is called, fills in the layout; the dialog is
     * returned so the caller can keep it and dismiss it.
     */
    private static Dialog showDialog(final Activity activity,
                                     final int title, final int msg, final String giftCode, final int confirm,
                                     final int cancel,
                                     final View.OnClickListener sureAct,
                                     final View.OnClickListener cancelAct) {

        Dialog dt = new Dialog(activity, R.style.NoneTitleDialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.dialog_giftbag_get);
                // Not cancelable, so only the two buttons close it.
                setCancelable(false);
                TextView titleView = (TextView) findViewById(R.id.title);
                TextView contentView = (TextView) findViewById(R.id.msg);
                TextView giftCodeView = (TextView) findViewById(R.id.gift_code);
                TextView sureView = (TextView) findViewById(R.id.sure);
                TextView cancelView = (TextView) findViewById(R.id.cancel);
                titleView.setText(title);
                contentView.setText(msg);
                sureView.setText(confirm);
                cancelView.setText(cancel);
                sureView.setOnClickListener(sureAct);
                cancelView.setOnClickListener(cancelAct);
                // The login and install prompts pass a null code, which hides the code field. A
                // real code is shown, copied to the clipboard as plain text and confirmed by a
                // toast.
                if (TextUtils.isEmpty(giftCode)) {
                    giftCodeView.setVisibility(View.GONE);
                } else {
                    giftCodeView.setText(giftCode);
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText(activity.getString(R.string.gift_clip_label), giftCode);
                    if (null != cm) {
                        cm.setPrimaryClip(mClipData);
                        AppUtils.showLongToast(activity, R.string.copy_gift_code_to_clip);
                    }
                }
            }
        };
        dt.show();
        return dt;
    }
}
