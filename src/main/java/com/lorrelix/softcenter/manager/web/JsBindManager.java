/*
 * Sets up a WebView inside a fragment so a web page and native code can call each other. The
 * constructor applies WebView settings and cache control, exposes a JsInterfaceImpl to page
 * scripts, and installs its own WebViewClient and WebChromeClient. Both clients hold the manager
 * only through weak references and post page start, progress, finish and error events to an
 * optional LoadPageListener on the UI thread. Resource requests are answered first from APK icons,
 * then from a ZipContentLoader, and otherwise by the default network load. The manager implements
 * InvokeAction, which lets the JS side load URLs, run scripts, toggle progress and pull-refresh,
 * and finish the activity; destroy() detaches the WebView and unregisters the callback's
 * listeners.
 */
package com.lorrelix.softcenter.manager.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lorrelix.baselibrary.utils.LogManager;
import com.lorrelix.baselibrary.utils.NotProguard;
import com.lorrelix.softcenter.utils.BusinessUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

@NotProguard
public class JsBindManager implements InvokeAction {

    /**
     * Name under which the JS interface object is exposed, so page scripts reach native methods
     * through window.js_bind_object.
     */
    private final static String JS_BIND_OBJECT = "js_bind_object";
    private final static String ICON_SCHEME = "https://icon";
    private static final String TAG = JsBindManager.class.getSimpleName();

    private WebView mWebView;
    private JsCallbackImpl mJsCallback;
    private JsInterfaceImpl mJsInterface;
    private LoadPageListener mLoadPageListener;
    private XWebChromeClient mWebChromeClient;
    private Fragment mFragment;
    private boolean mIsGame;
    private View mPullRefreshView;
    /**
     * Null when no zip package matched the start URL; shouldInterceptRequest retries the lookup
     * with each request URL until one is found.
     */
    private ZipContentLoader mZipContentLoader;
    /**
     * Whether a back press may close the page; starts true, is set from JS through
     * enableBackFinished and is read by the host through isCanBackFinished.
     */
    private boolean canBackFinished;
    private Activity mActivity;
    /**
     * Gates showProgress only; hideProgress ignores it, so an indicator that is already shown can
     * still be dismissed after JS turns progress off.
     */
    private boolean enableShowProgress;

    @SuppressLint("SetJavaScriptEnabled")
    public JsBindManager(Fragment fragment, WebView webView, String url, boolean isGame, int cacheMaxAge) {
        this.mWebView = webView;
        this.mFragment = fragment;
        // getActivity() returns null until the fragment is attached, and the callback, the
        // interface and the settings paths below all need the activity.
        mActivity = mFragment.getActivity();
        if(mActivity == null){
            throw new RuntimeException("create JsBindManager instance must after activityCreated!");
        }
        this.canBackFinished = true;
        this.enableShowProgress = true;
        this.mIsGame = isGame;
        // The callback is created first because the JS interface is built around it, and both
        // receive this manager as their InvokeAction.
        this.mJsCallback = new JsCallbackImpl(mActivity, this);
        this.mJsInterface = new JsInterfaceImpl(mActivity, url, mJsCallback, this);
        // May return null, in which case loadUrl goes straight to the WebView.
        mZipContentLoader = ZipContentLoader.get(url);
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: compatibility mode, which blocks mixed scripts
            settings.setMixedContentMode(2);
        }
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 creates or opens a private app directory, so the app cache, the
        // databases and the geolocation data each get their own folder.
        settings.setAppCachePath(mActivity.getDir("appcache", 0).getPath());
        settings.setDatabasePath(mActivity.getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(mActivity.getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Cache policy for the start URL is applied before the JS interface and the clients are
        // attached.
        WebCacheControl.setupWebCacheControl(mActivity, mWebView, url, cacheMaxAge);

        mWebView.addJavascriptInterface(mJsInterface, JS_BIND_OBJECT);
        mWebView.setWebViewClient(new XWebViewClient(this));
        // Kept in a field so onActivityResult can pass file chooser results back to it.
        mWebChromeClient = new XWebChromeClient(this);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * The WebView is removed from its parent before destroy() and then set to null, so any later
     * nativeLoadUrl or executeJsMethod call does nothing.
     */
    public void destroy() {
        if(mWebView != null){
            ViewParent parent = mWebView.getParent();
            ViewGroup group = (ViewGroup) parent;
            group.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Unregisters the network and package status listeners that the callback registered in its
        // constructor.
        mJsCallback.onDestroy();
        mJsInterface.onDestroy();
    }

    public void setLoadPageListener(LoadPageListener loadPageListener) {
        mLoadPageListener = loadPageListener;
    }

    public void setPullRefreshView(View pullRefreshView) {
        mPullRefreshView = pullRefreshView;
    }

    /**
     * Visible maps to 0 and hidden maps to 1 for the page's onHomePage; the event is dropped until
     * the callback has been told the page is ready.
     */
    public void setVisible(boolean isVisible) {
        mJsCallback.onHomePage(isVisible ? 0 : 1);
    }

    private void nativeLoadUrl(final String url) {
        // WebView calls must run on the main thread, so calls from other threads are posted
        // through runOnUi; the null check is repeated inside the lambda because destroy may run
        // before the post executes.
        if(Looper.getMainLooper() != Looper.myLooper()){
            runOnUi(() -> {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
            });
        } else if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(final String url) {
        // Once the TBS core is initialised, any forcing of the system WebView is lifted before
        // loading.
        if(QbSdk.isTbsCoreInited()){
            QbSdk.unForceSysWebView();
        }
        if(mZipContentLoader != null){
            // With a zip loader, the WebView load happens only when the loader invokes this
            // callback.
            mZipContentLoader.loadUrl(url, () -> nativeLoadUrl(url));
        } else {
            nativeLoadUrl(url);
        }
    }

    @Override
    public void showProgress(){
        if(null != mLoadPageListener && enableShowProgress){
            mLoadPageListener.showProgress();
        }
    }

    @Override
    public void hideProgress(){
        if(null != mLoadPageListener){
            mLoadPageListener.hideProgress();
        }
    }

    @Override
    public void enablePullRefresh(boolean enable) {
        if (mPullRefreshView != null) {
            mPullRefreshView.setEnabled(enable);
        }
    }

    @Override
    public void enableBackFinished(boolean canBackFinished) {
        this.canBackFinished = canBackFinished;
    }

    public boolean isCanBackFinished() {
        return canBackFinished;
    }

    @Override
    public void executeJsMethod(String method) {
        // Below API 18 the script, a "javascript:" URL, goes through loadUrl, including the zip
        // loader path; otherwise it is evaluated directly and its result is only logged.
        if (Build.VERSION.SDK_INT < 18) {
            loadUrl(method);
        } else if (mWebView != null) {
            mWebView.evaluateJavascript(method, value -> LogManager.d(TAG, value));
        }
    }

    /**
     * Tries the icon response first and then the zip package; returning null leaves the request to
     * the default WebView handling.
     */
    private WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        String mUrl = request.getUrl().toString();
        LogManager.e(TAG, "remote request "+ mUrl);
        WebResourceResponse response = getIconResponse(mUrl);
        if (response == null) {
            // If no loader was found for the start URL, the request URL is tried, and a loader
            // found here is kept for all later requests.
            if (mZipContentLoader == null) {
                mZipContentLoader = ZipContentLoader.get(mUrl);
            }
            if (mZipContentLoader != null) {
                String entry = mZipContentLoader.getEntry(mUrl);
                Content content = mZipContentLoader.getContent(entry);
                if (content != null) {
                    return response = new WebResourceResponse(content.getMimetype(), "UTF-8", content.getInputStream());
                } else if (mZipContentLoader.isIndexEntry(entry)) {
                    runOnUi(this::hideProgress);
                }
            }
        }
        return response;
    }

    /**
     * Returns a PNG stream of the installed app's icon; it returns null when the prefix is absent,
     * the package part is empty or no stream is found, so the caller can try other sources.
     */
    private WebResourceResponse getIconResponse(String mUrl) {
        if (mUrl.startsWith(ICON_SCHEME)) {
            String pkg = mUrl.substring(ICON_SCHEME.length());
            if (!TextUtils.isEmpty(pkg)) {
                InputStream is = BusinessUtil.getIconStreamFromApk(pkg);
                if (is != null) {
                    return new WebResourceResponse("image/png", "UTF-8", is);
                }
            }
        }
        return null;
    }

    /**
     * The runnable is silently dropped once the activity is finishing; runOnUiThread runs it at
     * once when called from the UI thread.
     */
    private void runOnUi(Runnable runnable) {
        if(mActivity != null && !mActivity.isFinishing()){
            mActivity.runOnUiThread(runnable);
        }
    }

    @Override
    public void enableShowProgress(boolean enableShowProgress) {
        this.enableShowProgress = enableShowProgress;
    }

    @Override
    public void finishActivity() {
        if(mActivity != null){
            // For games on API 21 and higher, if a root task is found, this activity's task is
            // removed and that task is brought to the front; in every other case the activity
            // simply finishes.
            if(mIsGame && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ActivityManager.AppTask appTask = BusinessUtil.findH5GameRootTask(mActivity);
                if(appTask != null){
                    mActivity.finishAndRemoveTask();
                    appTask.moveToFront();
                } else {
                    mActivity.finish();
                }
            } else {
                mActivity.finish();
            }

        }
    }

    /**
     * Must be called from the fragment's onActivityResult, or a file chooser result never reaches
     * the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The WebView clients post their calls to these methods on the UI thread; showProgress and
     * hideProgress may also be reached through InvokeAction.
     */
    public interface LoadPageListener {

        void progress(int newProgress);

        void onPageFinished();

        void onReceivedError(int errorCode, String description, String failingUrl);

        void showProgress();

        void hideProgress();
    }

    /**
     * Handles progress, console output and the two file chooser paths; the manager is held weakly
     * so the WebView does not keep it alive.
     */
    public static class XWebChromeClient extends WebChromeClient {

        private static final int FILE_OPEN_REQUEST_CODE = 32;
        private static final int FILE_SHOW_REQUEST_CODE = 33;

        private WeakReference<JsBindManager> mManager;
        /**
         * The pending chooser callbacks are stored until onActivityResult delivers the picked
         * URIs, and are then cleared so each is answered only once.
         */
        private ValueCallback<Uri> mOpenFileCallback;
        private ValueCallback<Uri[]> mShowFileCallback;

        XWebChromeClient(JsBindManager manager) {
            mManager = new WeakReference<>(manager);
        }

        LoadPageListener getLisRef() {
            JsBindManager manager = mManager.get();
            return manager != null?manager.mLoadPageListener:null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LoadPageListener ref = getLisRef();
            if (ref != null) {
                mManager.get().runOnUi(() -> ref.progress(newProgress));
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            int line = consoleMessage.lineNumber();
            String source = consoleMessage.sourceId();
            Log.d(TAG, msg + " -- From line " + line + " of " + source);
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mShowFileCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                Fragment fragment = mManager.get().mFragment;
                List<ResolveInfo> info = mManager.get().mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // queryIntentActivities with MATCH_DEFAULT_ONLY lists only activities that can
                // take this implicit intent, which keeps startActivityForResult from throwing.
                if(info != null && info.size() > 0){
                    fragment.startActivityForResult(intent, FILE_SHOW_REQUEST_CODE);
                } else {
                    mShowFileCallback = null;
                    return false;
                }
                return true;
            } catch (ActivityNotFoundException e) {
                mShowFileCallback = null;
            }
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mOpenFileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            try {
                Fragment fragment = mManager.get().mFragment;
                List<ResolveInfo> info = mManager.get().mActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                if(info != null && info.size() > 0){
                    fragment.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_OPEN_REQUEST_CODE);
                } else {
                    mOpenFileCallback = null;
                    uploadMsg.onReceiveValue(null);
                }
            } catch (ActivityNotFoundException e) {
                mOpenFileCallback = null;
                uploadMsg.onReceiveValue(null);
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // On API 21 and higher only the show-chooser result (code 33) is used, and below that
            // only the open-chooser result (code 32); parseResult turns the result code and intent
            // into a URI array.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(requestCode == FILE_SHOW_REQUEST_CODE && mShowFileCallback != null){
                    Uri[] results = FileChooserParams.parseResult(resultCode, data);
                    mShowFileCallback.onReceiveValue(results);
                    mShowFileCallback = null;
                }
            } else {
                if(requestCode == FILE_OPEN_REQUEST_CODE && mOpenFileCallback != null){
                    // A cancelled pick or a missing intent gives null, which tells the page that
                    // nothing was chosen.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    mOpenFileCallback.onReceiveValue(result);
                    mOpenFileCallback = null;
                }
            }
        }
    }

    public static class XWebViewClient extends WebViewClient {

        private WeakReference<JsBindManager> mJsRef;

        private XWebViewClient(JsBindManager jsBindManager) {
            mJsRef = new WeakReference<>(jsBindManager);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                JsBindManager manager = mJsRef.get();
                // Any URL not starting with "http", which leaves out both http and https, is
                // handed to the system as ACTION_VIEW, e.g. "tel:123" opens the dialer; returning
                // true stops the WebView from loading it.
                if(!url.startsWith("http") && manager != null){
                    manager.runOnUi(() -> {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            manager.mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // http and https URLs, or any URL when the manager is gone, are loaded in this same
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            JsBindManager manager = mJsRef.get();
            WebResourceResponse response;
            if (manager != null) {
                response = manager.shouldInterceptRequest(webResourceRequest);
                if (response != null) {
                    return response;
                }
            }
            response = super.shouldInterceptRequest(webView, webResourceRequest);
            return response;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JsBindManager manager = mJsRef.get();
            if (manager != null && manager.mLoadPageListener != null) {
                manager.runOnUi(() -> manager.mLoadPageListener.onPageFinished());
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            JsBindManager manager = mJsRef.get();
            if(manager != null){
                // Each page start shows the progress indicator unless JS has disabled it.
                manager.runOnUi(manager::showProgress);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            JsBindManager manager = mJsRef.get();
            if (manager != null && manager.mLoadPageListener != null) {
                manager.runOnUi(() ->
                        manager.mLoadPageListener.onReceivedError(errorCode, description, failingUrl));
            }
        }
    }
}
