/*
 * Configures a WebView for the app's hybrid pages and carries calls both ways between native code
 * and page script. Every constructor runs init, which sets script, storage, cache, user agent and
 * mixed-content rules. It also installs a chrome client that forwards page titles to an
 * ITitleChange listener and file-chooser requests to an onListener. Chooser callbacks are kept in
 * fields, so the host can fetch them later with getFilePathCallback or getUploadMessage and
 * deliver the chosen files. The callback methods build a call to a named page function, escape
 * string arguments with escapeJs, and run it through evaluateJavascript or a javascript: URL
 * depending on the OS version.
 */
package com.elrolor.ysdhlibrary.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;

public class YSDHWebView extends WebView {
    private static final String TAG = "YSDHWebView";

    private String baseUrl;
    /**
     * Receives each title the page reports; while it is null, titles are not forwarded anywhere.
     */
    private ITitleChange mTitleChange;

    public void setOnTitleChange(ITitleChange titleChange) {
        this.mTitleChange = titleChange;
    }


    public YSDHWebView(Context context) {
        super(context);
        // Each constructor ends in init, so views built in code and views inflated from layouts
        // get the same settings and chrome client.
        init();
    }

    public YSDHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YSDHWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The four-argument WebView super constructor exists only on API 21 and later; the annotation
     * only silences the lint check for older levels.
     */
    @SuppressLint("NewApi")
    public YSDHWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void addJsMethod(JSMethod jsMethod) {
        this.addJavascriptInterface(jsMethod, "ysDingHuo");
    }

    private void init() {
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);//使用js
        settings.setDomStorageEnabled(true);//DOM存储
        settings.setDatabaseEnabled(false);//数据库
        settings.setAppCacheEnabled(true);//加载缓存
        settings.setDefaultTextEncodingName("UTF-8");// 设置编码格式

        // Fallback app version put in the user agent when the package lookup below throws
        // NameNotFoundException.
        String version = "1.0";
        try {
            version = YSLibrary.getLibrary().getContext()
                    .getPackageManager()
                    .getPackageInfo(YSLibrary.getLibrary().getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String userAgent = settings.getUserAgentString();
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Appends a platform marker, the OS release and the app version to the default agent
        // string, so pages can tell they run inside the app. For example, release 9 and version
        // 2.3 give a suffix ending in /android9/2.3.
        settings.setUserAgentString(userAgent + "/ElroLorApp/"
                + "android" + android.os.Build.VERSION.RELEASE
                + "/" + version);

        // Both this cache path and the version lookup above read the context held by YSLibrary
        // rather than the view's own context.
        settings.setAppCachePath(YSLibrary.getLibrary().getContext().getCacheDir().getAbsolutePath());
        //https页面不加载http内容
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //调试控制台
        if (Build.VERSION.SDK_INT >= 19 && UrlConstants.isDev) {
            // Remote debugging of web contents applies to the whole process and is switched on
            // only for dev builds.
            setWebContentsDebuggingEnabled(true);
        }
        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return super.onConsoleMessage(cm);
            }

            // The openFileChooser variants carry no @Override. They pass nulls to the dialog
            // listener because they receive no FileChooserParams, and keep the single-Uri callback
            // in mUploadMessage for the host to complete.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                if (showDialog != null){
                    showDialog.showDialog(null,null);
                }
                mUploadMessage = uploadMsg;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                if (showDialog != null){
                    showDialog.showDialog(filePathCallback,fileChooserParams);
                }
                mFilePathCallback = filePathCallback;
                // Returning true tells WebView that the app owns filePathCallback, which the host
                // must eventually invoke with the chosen Uris, or with null to cancel. The
                // callback is stored even when no listener is set.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                           String acceptType, String capture) {
                if (showDialog != null){
                    showDialog.showDialog(null,null);
                }
                mUploadMessage = uploadMsg;
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

                if (showDialog != null){
                    showDialog.showDialog(null,null);
                }

                mUploadMessage = uploadMsg;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Forwards the title after the default handling has run.
                if (mTitleChange != null){
                    mTitleChange.onTitleChange(title);
                }
            }
        });
    }

    /**
     * Opens the host's picker UI. When it is null, chooser requests are only recorded in the
     * callback fields and no UI appears.
     */
    private onListener showDialog;

    public void setShowDialog(onListener showDialog) {
        this.showDialog = showDialog;
    }

    public interface onListener{
        /**
         * Both arguments are null when called from the openFileChooser variants; the pending
         * callback is then in getUploadMessage.
         */
        void showDialog(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
    public interface ITitleChange{
        void onTitleChange(String title);
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return mFilePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    /**
     * Only one pending request of each kind is kept, because a new chooser request overwrites the
     * previous callback. The setters below let the host replace or clear them after delivering a
     * result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    private ValueCallback<Uri> mUploadMessage;
    public static final int REQUEST_SELECT_FILE = 18;
    public final static int FILECHOOSER_RESULTCODE = 17;

    public void setFilePathCallBack(ValueCallback<Uri[]> filePathCallBack){
        mFilePathCallback = filePathCallBack;
    }
    public void setUploadMessage(ValueCallback<Uri> uploadMessage){
        mUploadMessage = uploadMessage;
    }

    /**
     * 转义字符串，使其可安全放入js单引号字符串中
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
                .replace("%", "\\u0025");
    }

    /**
     * 刷新webview
     */
    public void refreshWebView(){
        // Calls the page's global refreshWebView through a javascript: URL on every version,
        // unlike the version-switching methods below.
        this.loadUrl("javascript:refreshWebView()");
    }

    /**
     * getPositionApp
     * @param callbackid
     */
    public void getPositionAppCallback(String callbackid){
        // Above API 19, evaluateJavascript runs the call without a navigation and discards its
        // result, since no callback is passed; otherwise a javascript: URL is loaded. The methods
        // below follow the same pattern. An id of 7'a produces getPositionAppCallback('7\'a').
        if (Build.VERSION.SDK_INT  > 19){
            this.evaluateJavascript("getPositionAppCallback('"+escapeJs(callbackid)+"')",null);
        } else {
            this.loadUrl("javascript:getPositionAppCallback('"+escapeJs(callbackid)+"')");
        }
    }

    /**
     * Null beans are ignored. The bean's Gson JSON is inserted without escapeJs as an
     * object-literal argument, as in appAddGoods({...}).
     */
    public void addGoodsToView(GoodsBean bean){
        if (bean == null) return;
        String json = new Gson().toJson(bean);
        if (Build.VERSION.SDK_INT  > 19){
            this.evaluateJavascript("appAddGoods("+json+")",null);
        } else {
            this.loadUrl("javascript:appAddGoods("+json+")");
        }
    }

    /**
     * 返回扫描到的条码
     * @param barCode
     */
    public void scanCallBack(String barCode){
        if (Build.VERSION.SDK_INT  > 19) {
            this.evaluateJavascript("scanCallBack('" + escapeJs(barCode) + "')", null);
        } else {
            this.loadUrl("javascript:scanCallBack('" + escapeJs(barCode) + "')");
        }
    }

    /**
     * 获取扫一扫回调
     * @param callbackID
     */
    public void openShopScanCallback(String callbackID){
        if (Build.VERSION.SDK_INT > 19){
            this.evaluateJavascript("openShopScanCallback('"+escapeJs(callbackID)+"')",null);
        }else {
            this.loadUrl("javascript:openShopScanCallback('"+escapeJs(callbackID)+"')");
        }
    }
    /**
     * 语音识别回调
     * @param callbackID
     */
    public void openSpeechCallback(String callbackID){
        if (Build.VERSION.SDK_INT > 19){
            this.evaluateJavascript("openSpeechCallback('"+escapeJs(callbackID)+"')",null);
        }else {
            this.loadUrl("javascript:openSpeechCallback('"+escapeJs(callbackID)+"')");
        }
    }

    public void scanProductListMerge(String barCode){
        if (Build.VERSION.SDK_INT  > 19) {
            this.evaluateJavascript("scanProductListMerge('" + escapeJs(barCode) + "')", null);
        } else {
            this.loadUrl("javascript:scanProductListMerge('" + escapeJs(barCode) + "')");
        }
    }

    public void getTheme(){
        if (Build.VERSION.SDK_INT  > 19) {
            // The return value of window.getTheme is discarded, because no result callback is
            // given.
            this.evaluateJavascript("window.getTheme()", null);
        } else {
            this.loadUrl("javascript:window.getTheme()");
        }
    }
}
