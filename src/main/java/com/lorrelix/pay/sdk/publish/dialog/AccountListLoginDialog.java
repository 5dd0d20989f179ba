/*
 * Shows the remembered accounts as a selectable list and logs the chosen one in without a
 * password. When the view is created, stored users are grouped by account name and one per account
 * is kept, preferring the entry whose appid equals the SDK id. The result is reversed and the list
 * is sized to its rows. Tapping a row makes it the only checked user and stores it in mChooseUser.
 * The login button then either verifies that user's token, when its appid equals the pay app id,
 * or requests a token login into the pay app id. Other controls switch to the registration, phone
 * login or entry dialogs.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.common.LantarexContant;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeResultCallback;
import com.lorrelix.pay.sdk.publish.api.LoginCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class AccountListLoginDialog extends SecondBaseDialog {

    private TextView mRegisterTv;
    private LinearLayout mBackLl;
    private LinearLayout mOtherLoginLl;
    private ListView mAccountLv;
    private Button loginGameBtn;
    private TextView mGoogleSignTv;

    /**
     * Cap, in pixels, on the summed row heights in setTotalHeightOfListView.
     */
    private static final int maxHeight = 370;
    /**
     * The tapped user; it stays null until a row is tapped, which the login button checks.
     */
    private User mChooseUser;

    /**
     * Request code that onActivityResult matches before forwarding the result data to the sign-in
     * extension.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the host activity to the sign-in extension as soon as the dialog is created.
        PaySdk.invokeExtension("google_sign_create", getActivity());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRegisterTv =
                (TextView) findViewById(Rm.id.tv_register);

        mBackLl = (LinearLayout) findViewById(Rm.id.ll_back);
        mOtherLoginLl = (LinearLayout) findViewById(Rm.id.ll_other_login);
        mAccountLv = (ListView) findViewById(Rm.id.lv_account);
        loginGameBtn = (Button) findViewById(Rm.id.btn_login_game);
        mGoogleSignTv = (TextView) findViewById("tv_google_sign");
        // The sign-in entry is shown only when the platform SDK is present; the null check allows
        // layouts without this view.
        if(PaySdk.hasPlatformSdk && mGoogleSignTv != null){
            mGoogleSignTv.setVisibility(View.VISIBLE);
        }
        setTextViewLan();
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            PaySdk.invokeExtension("google_sign_result", data, getActivity());
        }
    }

    private void setTextViewLan() {
        setText(Rm.id.tv_lantarex_game, Rm.string.lantarex_game);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setText(Rm.id.tv_other_account_login, Rm.string.other_account_login);
        setText(loginGameBtn, Rm.string.login_game);
        setText(Rm.id.tv_register, Rm.string.go_register);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.account_list_login_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<User> userList = AccountManager.getInstance().getUserList();
        // With no stored users, the dialog moves on to the password login dialog. The code below
        // still runs and builds an empty list.
        if (userList.size() == 0){
            toDialog(new AccountLoginDialog());
        }
        List<User> mUserList = new ArrayList<>();
        List<User> sameUser = new ArrayList<>();
        sameUser.addAll(userList);
        //从账号存在不同app的user中选取一个，优先选相同APPID的
        while (sameUser.size() > 0){
            List<User> users = new ArrayList<>();
            User curUser = sameUser.get(0);
            users.add(curUser);
            sameUser.remove(0);
            // Walking backwards lets index i be removed without shifting the indices still to
            // visit.
            for (int i = sameUser.size() - 1; i >= 0; i--){
                User user = sameUser.get(i);
                if (TextUtils.equals(curUser.account , user.account)){
                    users.add(user);
                    sameUser.remove(i);
                }
            }

            boolean choose = false;
            for (User u : users) {
                if (TextUtils.equals(u.getAppid() , AppUtil.getSdkId())){
                    mUserList.add(u);
                    choose = true;
                    break;
                }
            }

            // With no appid match, the group's first stored entry is kept.
            if (!choose){
                mUserList.add(curUser);
            }
        }



        final AccountListAdapter mAdapter = new AccountListAdapter(mContext);
        mAccountLv.setAdapter(mAdapter);
        mAdapter.clear();
        //反序
        Collections.reverse(mUserList);
        mAdapter.addAll(mUserList);
        // This must run after the items are added, because it builds and measures each row through
        // the adapter.
        setTotalHeightOfListView(mAccountLv);
        mAccountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag(position);
                // Every row's flag is cleared before the tapped one is set, so at most one user is
                // checked. The flags live on the User objects the adapter holds.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mAdapter.getItem(i).setChecked(false);
                }
                mChooseUser = mAdapter.getItem(position);
                mChooseUser.setChecked(true);
                // Redraws the rows so the check boxes match the new flags.
                mAdapter.notifyDataSetChanged();
            }
        });

        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneRegisterDialog());
            }
        });
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new SdkEnterDialog());
            }
        });

        mOtherLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneLoginDialog());
            }
        });

        loginGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("verifyToken" + "   mChooseUser = " + mChooseUser);
                if (mChooseUser != null) {
                    // If the user already belongs to the pay app, its stored token is verified.
                    // Otherwise the same openid and token are used to log into the pay app id.
                    if (TextUtils.equals(PaySdk.getPayAppId(), mChooseUser.getAppid())) {
                        checkToken(mChooseUser);
                    } else {
                        tokenLogin(mChooseUser, PaySdk.getPayAppId());
                    }
                    showNameShort(mChooseUser);
                } else {
                    showLongToast(Rm.string.please_choose_account_to_login);
                }
            }
        });

        if (mGoogleSignTv != null) {
            mGoogleSignTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Fits the ListView height to its rows, up to maxHeight. For example, three 150-pixel rows sum
     * to 450, which is capped at 370, and then two divider heights are added after the cap.
     */
    private void setTotalHeightOfListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter != null) {
            int height = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View listItem = mAdapter.getView(i, null, listView);
                // UNSPECIFIED specs let each row report its natural height.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += listItem.getMeasuredHeight();
            }
            if (height > maxHeight) {
                height = maxHeight;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Fetches the server time first and passes it to the check request. On success the method
     * reports activity, calls saveUser and finishes login. On a non-network error, an
     * expired-token code drops the stored entry, and the password login dialog opens with the
     * account name as its "account" argument. Network errors get only the base handling.
     */
    private void checkToken(final User user) {
        AccountApi.switchHost().getUnixTime(new TimeResultCallback(){
            @Override
            public void onSuccess(int ts) {
                AccountApi.switchHost().checkToken(mContext , ts, user.openid, user.token)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "checkToken") {

                            @Override
                            public void success(NoneRspMsg rspMsg) {
                                LantarexLoginManager.reportActive(mContext, AppUtil.getSdkId(), user.openid);
                                saveUser(user);
                                loginSuccess(user);
                            }

                            @Override
                            protected void error(Call<ServerResponse<NoneRspMsg>> call, int errorCode, String errorMsg, boolean isNetError) {
                                super.error(call, errorCode, errorMsg, isNetError);
                                if (!isNetError) {
                                    AccountManager.getInstance().isInvalidToken(errorCode, user);
                                    Bundle args = new Bundle();
                                    args.putString("account", user.account);
                                    toDialog(new AccountLoginDialog() , args);
                                }
                            }
                        });
            }
        });
    }

    private void tokenLogin(final User user, final String appId) {

        // Only the app id the SDK was started with can take this path. Any other app id is
        // reported through loginFailure with TOKEN_LOGIN_NOT_SUPPORT, and no request is made.
        if (!TextUtils.equals(appId, PaySdk.getAppId())){
            loginFailure(LantarexContant.TOKEN_LOGIN_NOT_SUPPORT, "当前应用无法快速登录, 请用 loginByToken 登录");
            return;
        }

        AccountApi.switchHost().getUnixTime(new TimeResultCallback(){
            @Override
            public void onSuccess(int ts) {

                // The signature covers the server time, the target app id and the API secret. The
                // same ts value is passed twice in the request.
                String linkSign = tokenLoginSign(ts, appId, PaySdk.apiSecret);

                AccountApi.switchHost().tokenLogin(mContext, ts, user.openid, user.token, appId, ts, linkSign).enqueue(new LoginCallback(mContext, user) {
                    @Override
                    public void success(UserCommRsp rsp) {
                        // The stored account name and display name are handed on together with the
                        // server response.
                        handleLoginSuccess(rsp, user.account, user.getDisplayName());
                    }

                    @Override
                    protected void error(Call<ServerResponse<UserCommRsp>> call, int errorCode, String errorMsg, boolean isNetError) {
                        super.error(call, errorCode, errorMsg, isNetError);
                        loginFailure(errorCode, errorMsg);
                    }
                });
            }
        });


    }

}
