/*
 * Shows a dialog where the signed-in user changes avatar and nickname. onCreate reads the user
 * from AccountManager and reads the crop path and carried name from the arguments, which
 * PickPictureDialog fills when it reopens this dialog; tapping the icon row goes the other way and
 * opens that picker. Confirm takes one of three routes (avatar only, name only, or avatar then
 * name), and each successful route ends in refreshAccountInfo, which refetches the account and
 * calls loginSuccess. The avatar path last shown is kept in shared preferences under a key per
 * openid, and loadAvatar writes it when asked to save.
 */
package com.lorrelix.pay.sdk.publish.gallery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.Rm;
import com.squareup.picasso.Picasso;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;
import com.lorrelix.pay.sdk.publish.inner.LantarexLoginManager;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyUserDialog extends SecondBaseDialog {
    /**
     * Argument keys also read and written by PickPictureDialog, so the two dialogs can hand the
     * crop path and the pending name back and forth.
     */
    public static final String CROP_PATH = "crop_path";
    public static final String EDIT_NAME = "edit_name";

    private static final int AVATAR_SIZE = 80;
    private static final String LOCAL_AVATAR_PATH_KEY = "local_avatar_path";
    /**
     * Static, so every instance shares the key last set in onCreate; for openid "u1" it becomes
     * "u1_local_avatar_path", and with no user it is the bare key.
     */
    private static String localAvatarKey = "";
    private LinearLayout iconInfoLayout;
    private LinearLayout userNameInfoLayout;

    /**
     * Cached avatar path read in initView; loadAvatar compares against it to skip saving and
     * reloading a path it already holds.
     */
    private String savedAvatarPath;

    private ImageView userIconView;
    private ImageView closeView;
    private TextView titleView;
    private TextView userNameView;
    private TextView confirmView;
    private EditText userNameEdit;
    private String cropPath;
    /**
     * editName is the name carried back from the picker, while editedNickName stays null until the
     * text watcher fires, which tells "never edited" apart from "edited to empty".
     */
    private String editName;
    private String editedNickName;
    private TextView iconLabelView;
    private TextView nickNameLabelView;
    private ProgressDialog progressDialog;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AccountManager.getInstance().getUser();
        if (user != null) {
            localAvatarKey = user.openid + "_" + LOCAL_AVATAR_PATH_KEY;
        } else {
            localAvatarKey = LOCAL_AVATAR_PATH_KEY;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            cropPath = bundle.getString(CROP_PATH);
            editName = bundle.getString(EDIT_NAME);
        }
    }

    @Override
    protected String getContentView() {
        return Rm.layout.dialog_modify_user;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {


        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

        // getInstance is called for its effect before the static getData read; when mContext is
        // null the read still runs.
        if (mContext != null) {
            SharedPreferencesUtil.getInstance(mContext);
        }
        savedAvatarPath = (String) SharedPreferencesUtil.getData(localAvatarKey, "");

        // setOnClickListener also marks the root clickable, so taps on the root are consumed even
        // though no listener is set.
        view.setOnClickListener(null);

        iconInfoLayout = (LinearLayout) findViewById(Rm.id.icon_info);
        userNameInfoLayout = (LinearLayout) findViewById(Rm.id.user_name_info);
        userIconView = (ImageView) findViewById(Rm.id.user_icon);
        titleView = (TextView) findViewById(Rm.id.modify_user_info_title);
        iconLabelView = (TextView) findViewById(Rm.id.icon_tv);
        nickNameLabelView = (TextView) findViewById(Rm.id.nick_name_tv);
        userNameView = (TextView) findViewById(Rm.id.user_name);
        userNameEdit = (EditText) findViewById(Rm.id.edit_user_name);
        closeView = (ImageView) findViewById(Rm.id.close);
        confirmView = (TextView) findViewById(Rm.id.confirm);
        // Shows the cached avatar at once without rewriting the cache; onResume then calls
        // refreshDisplay, which replaces it with the crop file or the server avatar.
        loadAvatar(userIconView, savedAvatarPath, false);

        initTexts();
        initProgressDialog(view);

    }

    /**
     * Built from the view's context; showProgress relies on this field, so this has to run before
     * any confirm or upload callback.
     */
    private void initProgressDialog(View view) {
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResString(Rm.string.updating));
    }

    private void initTexts() {
        setText(Rm.id.modify_user_info_title, Rm.string.modify_user_info_title);
        setText(Rm.id.icon_tv, Rm.string.user_icon);
        setText(Rm.id.nick_name_tv, Rm.string.user_name);
        setHint(Rm.id.edit_user_name, Rm.string.nick_hint);
        setText(Rm.id.confirm, Rm.string.confirm_modify);
    }

    /**
     * Listeners are attached here, after initView has looked up every view, so none of the fields
     * used below is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iconInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passes the name typed so far to the picker, which returns it as EDIT_NAME. If the
                // user never typed anything, the name carried back earlier is passed on.
                bundle.putString(EDIT_NAME, editedNickName != null ? editedNickName : editName);
                toDialog(new PickPictureDialog(), bundle);
            }
        });

        // setText in showNameEditor also fires this watcher, so opening the editor alone makes
        // editedNickName non-null.
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editedNickName = s.toString();
            }
        });

        userNameInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameEditor();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to the carried name only when the editor was never opened; for
                // example, "Ann" carried back from the picker with no edit is submitted as "Ann".
                String userName = userNameEdit.getText().toString();
                if (editedNickName == null && !isEmptyText(editName)) {
                    userName = editName;
                }
                // Refuses when there is no new name (empty or equal to the current nickname) and
                // no cropped image; a same name with a crop still goes on to the avatar-and-name
                // route.
                if ((isEmptyText(userName) || isSameAsNickName(userName)) && isEmptyText(cropPath)) {
                    showLongToast(Rm.string.no_nick_icon);
                    return;
                }
                // Each request is started before the spinner is shown; the request callbacks hide
                // it again.
                if (isEmptyText(userName) && !isEmptyText(cropPath)) {
                    submitProfile(null, cropPath);
                    showProgress(true);
                } else if (!isEmptyText(userName) && isEmptyText(cropPath)) {
                    updateNickName(userName);
                    showProgress(true);
                } else if (!isEmptyText(userName) && !isEmptyText(cropPath)) {
                    submitProfile(userName, cropPath);
                    showProgress(true);
                }


            }
        });
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Compares against the nickname of the user read in onCreate, not a freshly fetched one.
     */
    private boolean isSameAsNickName(String userName) {
        return TextUtils.equals(userName, user.nickName);
    }

    /**
     * Prefills the field with the carried name, or else with the current nickname, then swaps the
     * read-only label for the edit field and asks for the keyboard.
     */
    private void showNameEditor() {
        userNameEdit.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(editName)) {
            if (user != null) {
                userNameEdit.setText("" + user.nickName);
            }
        } else {
            userNameEdit.setText("" + editName);
        }
        userNameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(userNameEdit, 0);
        }

        userNameView.setVisibility(View.GONE);
    }

    /**
     * Reads the user again from AccountManager and sends the current avatar unchanged with the new
     * name; the spinner is hidden on any result, and only success triggers a refetch.
     */
    private void updateNickName(String userName) {
        final User user = AccountManager.getInstance().getUser();
        LantarexLoginManager.updateAccountInfo(getActivity(), user.openid, user.token, user.avatar, userName, new BadamListener() {
            @Override
            public void onResult(boolean isOk, int code, String message) {
                showProgress(false);
                if (isOk) {
                    refreshAccountInfo();
                }
            }
        });
    }

    /**
     * Refetches account data through the base-class getAccountInfo, then passes the refreshed user
     * from AccountManager to loginSuccess.
     */
    private void refreshAccountInfo() {
        getAccountInfo(user, new BadamListener() {
            @Override
            public void onResult(boolean isOk, int code, String message) {
                showProgress(false);
                if (isOk) {
                    User user = AccountManager.getInstance().getUser();
                    loginSuccess(user);
                }
            }
        });
    }

    /**
     * With an empty path, shows the placeholder and clears the cache if saveLocal is set. With a
     * path and saveLocal, a path equal to the cached one returns before loading, so the view keeps
     * what initView drew. Otherwise the path is cached and Picasso loads it at 80x80 in RGB_565,
     * with the placeholder on error.
     */
    public void loadAvatar(final ImageView view, String path, boolean saveLocal) {
        boolean isPathEmpty = TextUtils.isEmpty(path);
        if (isPathEmpty) {
            view.setImageResource(getDrawable(Rm.drawable.place_holder));
            if (saveLocal) {
                SharedPreferencesUtil.putData(localAvatarKey, "");
            }
        } else {
            if (saveLocal) {
                if (TextUtils.equals(path, savedAvatarPath)) {
                    return;
                }
                SharedPreferencesUtil.putData(localAvatarKey, path);
            }

            Picasso.with(view.getContext())
                    .load(GalleryPathUtil.encodeUriString(path))
                    .error(getDrawable(Rm.drawable.place_holder))
                    .config(Bitmap.Config.RGB_565)
                    .resize(AVATAR_SIZE, AVATAR_SIZE)
                    .into(view);
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so it also runs each time the dialog returns to the
        // foreground.
        refreshDisplay();
        super.onResume();
    }

    private void refreshDisplay() {
        // A cropped file is decoded straight from disk with no server call; without one, the
        // account is fetched and its avatar is shown and cached through saveLocal = true.
        if (cropPath != null) {
            userIconView.setImageBitmap(BitmapFactory.decodeFile(cropPath));
        } else {
            getAccountInfo(user, new BadamListener() {
                @Override
                public void onResult(boolean isOk, int code, String message) {
                    if (isOk) {
                        User user = AccountManager.getInstance().getUser();
                        if (user != null) {
                            loadAvatar(userIconView, user.avatar, true);
                        }
                    }
                }
            });
        }
        // The label prefers the carried name over the stored nickname, so a name typed before
        // picking a picture is still shown.
        if (TextUtils.isEmpty(editName)) {
            if (user != null) {
                userNameView.setText("" + user.nickName);
            }
        } else {
            userNameView.setText("" + editName);
        }
    }

    /**
     * Does nothing without a crop path; a null nickname means avatar only.
     */
    private void submitProfile(String nickname, String cropFilePath) {
        if (!TextUtils.isEmpty(cropFilePath)) {
            File file = new File(cropFilePath);
            uploadAvatarFile(user.openid, user.token, file, nickname);
        }
    }

    /**
     * Chains the whole save. With HTTP 200 and result 0, a non-empty nickname goes on to
     * updateNickName, which itself ends in a refresh, and otherwise the account is refreshed
     * directly. Any other outcome shows or logs the error and hides the spinner, which stays
     * visible until the last step of the chain.
     */
    private void uploadAvatarFile(String openId, String token, File file, final String nickName) {
        AccountApi.switchHost().uploadIcon(openId, token, file).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() == 200) {
                    ServerResponse res = response.body();
                    if (res.result == 0) {
                        if (!isEmptyText(nickName)) {
                            updateNickName(nickName);
                        } else {
                            refreshAccountInfo();
                        }
                    } else {
                        showLongToast(res.message);
                        showProgress(false);
                    }
                } else {
                    Logger.error("request  server fail. http %d", response.code());
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Logger.error("request  server fail", t.getMessage());
                showProgress(false);
            }
        });
    }

    @Override
    public void showProgress(boolean showProgress) {
        try {
            if (showProgress) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }
}
