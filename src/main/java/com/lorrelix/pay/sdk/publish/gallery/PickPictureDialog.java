/*
 * Shows a bottom sheet that gets a new avatar from the camera or the gallery, crops it, and
 * reopens ModifyUserDialog with the result. The camera writes to a timestamped file in a "camera"
 * folder on external storage, while a gallery pick comes back as a Uri that GalleryPathUtil turns
 * into a path. Both then launch the system crop action, which writes a square JPEG to a
 * timestamped file in a "crop" folder. The cameraFilePath and cropFilePath fields carry these
 * paths from the launch to onActivityResult, and the name passed in is handed back unchanged.
 */
package com.lorrelix.pay.sdk.publish.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;

import java.io.File;
import java.util.List;

public class PickPictureDialog extends SecondBaseDialog {
    /**
     * Distinct request codes; onActivityResult switches on them to tell the camera, gallery and
     * crop results apart.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;
    public static final int REQUEST_CROP = 103;
    private User user;
    private TextView takePictureView;
    private TextView cancelPickView;
    private TextView albumPickView;
    /**
     * Set by createCameraFilePath and createCropFilePath just before the matching activity starts,
     * and read back when its result arrives.
     */
    private String cameraFilePath = "";
    private String cropFilePath = "";
    private String editName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AccountManager.getInstance().getUser();
        if (getArguments() != null) {
            editName = getArguments().getString(ModifyUserDialog.EDIT_NAME);
        }
    }

    @Override
    protected String getContentView() {
        return Rm.layout.dialog_choice_pick_picture;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Pins the sheet to the bottom of the screen; the padding below is in pixels.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
        }

        if (view != null) {
            view.setPadding(5, 0, 5, 0);
        }

        takePictureView = (TextView) findViewById(Rm.id.take_picture);
        albumPickView = (TextView) findViewById(Rm.id.album_pick);
        cancelPickView = (TextView) findViewById(Rm.id.cancel_pick);
        bindTexts();
    }

    private void bindTexts() {
        setText(Rm.id.take_picture, Rm.string.take_picture);
        setText(Rm.id.album_pick, Rm.string.album_pick);
        setText(Rm.id.cancel_pick, Rm.string.cancel_pick);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        takePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is made and stored in cameraFilePath before the camera starts, so the
                // result handler knows which file to crop.
                openCamera(REQUEST_CAMERA, createCameraFilePath());
            }
        });

        albumPickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(REQUEST_GALLERY);
            }
        });

        cancelPickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fresh ModifyUserDialog with no arguments, so neither a crop path nor the
                // carried name goes back.
                toDialog(new ModifyUserDialog());
            }
        });
    }

    /**
     * Needs mounted external storage, or shows a toast and stops; EXTRA_OUTPUT tells the camera to
     * write the full image to the given file.
     */
    private void openCamera(int cameraOpenRequestCode, String cameraImgFilePath) {
        boolean samSdCard = GalleryPathUtil.isExternalStorageMounted();
        if (samSdCard) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(cameraImgFilePath));
            startActivityForResult(intent, cameraOpenRequestCode);
        } else {
            showLongToast(Rm.string.no_sd_card);
        }
    }

    private void openGallery(int galleryOpenRequestCode) {
        boolean samSdCard = GalleryPathUtil.isExternalStorageMounted();
        if (samSdCard) {
            // GET_CONTENT limited to images lets any picker app return a Uri.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, galleryOpenRequestCode);
        } else {
            showLongToast(Rm.string.no_sd_card);
        }
    }

    /**
     * Creates the folder when missing and names the file after the current millisecond, for
     * example camera/<millis>.jpg; the path is stored as well as returned.
     */
    private String createCameraFilePath() {
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "camera";
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        long currTimeMillis = System.currentTimeMillis();
        cameraFilePath = filePath + File.separator + currTimeMillis + ".jpg";

        return cameraFilePath;
    }

    /**
     * Same scheme as the camera path but under "crop"; the stored field is what the REQUEST_CROP
     * branch passes on.
     */
    private String createCropFilePath() {
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "crop";
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        long currTimeMillis = System.currentTimeMillis();
        cropFilePath = filePath + File.separator + currTimeMillis + ".jpg";
        return cropFilePath;
    }

    private void cropImage(String originImgFilePath, String cropImgFilePath, int cropImgRequestCode) {
        startCrop(toUri(originImgFilePath), toUri(cropImgFilePath), cropImgRequestCode);
    }

    /**
     * 裁剪
     */
    private void startCrop(Uri originImgUri, Uri cropImgUri, int cropImgRequestCode) {
        // Launches the crop action only if some activity resolves it, and with none shows a toast;
        // the output goes to the file Uri rather than coming back as data.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(originImgUri, "image/*");
        List<ResolveInfo> list = queryCropActivities(intent);
        int size = list.size();
        if (size == 0) {
            showLongToast(Rm.string.no_app);
        } else {
            intent.putExtra("crop", "true");
            // aspectX , aspectY :宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX , outputY : 裁剪图片宽高
            intent.putExtra("outputX", 60);
            intent.putExtra("outputY", 60);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImgUri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, cropImgRequestCode);
        }
    }

    private Uri toUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    private List<ResolveInfo> queryCropActivities(Intent intent) {
        PackageManager pm = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which is what an
        // implicit startActivity can reach.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult::requestCode = " + requestCode + "    resultCode = " + resultCode);
        // Cancelled or failed results are ignored, and the picker stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Cropping goes ahead only when the camera result has no extras; a result with
                    // extras is only logged.
                    if (data == null || data.getExtras() == null) {
                        Logger.debug("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data null");
                        createCropFilePath();
                        cropImage(cameraFilePath, cropFilePath, REQUEST_CROP);
                    } else {
                        Logger.debug("onActivityResult::CAMERA_OPEN_REQUEST_CODE::data = " + data.getExtras().get("data"));
                    }
                    break;
                case REQUEST_GALLERY:
                    if (data == null) {
                        Logger.debug("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data null");
                    } else {
                        Logger.debug("onActivityResult::GALLERY_OPEN_REQUEST_CODE::data = " + data.getData());
                        Uri uri = data.getData();
                        // The gallery Uri is resolved to a file path, then cropped into a newly
                        // named crop file.
                        String mGalleryPath = GalleryPathUtil.parseGalleryPath(mContext, uri);
                        Logger.debug("onActivityResult::GALLERY_OPEN_REQUEST_CODE::mGalleryPath = " + mGalleryPath);
                        createCropFilePath();
                        cropImage(mGalleryPath, cropFilePath, REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    // cropFilePath was set before the crop started, and it is sent with editName
                    // so the edit dialog shows both the new image and the pending name.
                    Logger.debug("onActivityResult::CROP_IMAGE_REQUEST_CODE::mCropImgFilePath = " + cropFilePath);
                    Bundle bundle = new Bundle();
                    bundle.putString(ModifyUserDialog.CROP_PATH, cropFilePath);
                    bundle.putString(ModifyUserDialog.EDIT_NAME, editName);
                    toDialog(new ModifyUserDialog(), bundle);
                    break;
                default:
                    break;
            }
        }

    }
}
