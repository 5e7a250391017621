/*
 * Wraps a YSDHWebView in a screen and connects it to the app through a JavaScript bridge. initData
 * reads baseUrl, builds a JSMethod around the listener from createJsInvokeListener, registers it
 * with the web view, sets up the page's file input and loads baseUrl. Subclasses must finish
 * changing baseUrl in initViews, because initData reads it once. The nested WebJsInvokeListener
 * turns each bridge call into an app action: opening screens, logging in or out, using storage,
 * checking printers, dialling, paying or navigating. onActivityResult closes the file-picker round
 * trip that the chooser hook starts.
 */
package com.elrolor.ysdinghuo.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdhlibrary.webapp.BaseJsInvokeListener;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.print.BluetoothDeviceBean;
import com.elrolor.ysdinghuo.print.ScanPrintActivity;
import com.elrolor.ysdinghuo.webapp.DaohangUtils;
import com.elrolor.ysdinghuo.webapp.WebHaveTitleActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.ysdinghuo.webapp.bean.LocationBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;

import allelin.HomeActivity;
import allelin.SettingActivity;

/**
 * A screen around a YSDHWebView: puts the bridge (JSMethod) on it and loads baseUrl once
 * initViews has set it.
 */
public abstract class BaseWebActivity extends BaseActivity {

    /**
     * Read from the static field when the activity is constructed. h5LoginSuccess overwrites that
     * static, so every screen created afterwards defaults to the new user's main page.
     */
    protected String baseUrl = UrlConstants.BASE_WEBAPP_URL;
    /**
     * Stays null until initData runs.
     */
    protected JSMethod jsMethod;

    /**
     * Called again on each use rather than cached, so it must return the inflated view by the time
     * initData runs.
     */
    public abstract YSDHWebView getWebView();

    @Override
    public void initViews() {
    }

    @Override
    public void bindEvents() {
    }

    @Override
    public void initData() {
        YSDHWebView webView = getWebView();
        // Building the listener through the overridable factory lets a subclass such as the login
        // screen supply its own bridge handling.
        jsMethod = new JSMethod(baseUrl, createJsInvokeListener());
        // This is null when the intent has no exInfo extra, for example when
        // WebNoTitleActivity.start opened the screen, since that only puts "url".
        jsMethod.setExtraInfo(getIntent().getStringExtra("exInfo"));
        webView.addJsMethod(jsMethod);
        webView.setBaseUrl(baseUrl);
        // The page's file input opens the system picker; onActivityResult hands the file back
        webView.setShowDialog(new YSDHWebView.onListener() {
            @Override
            public void showDialog(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // This request code must match the check at the top of onActivityResult, or the
                // picked file never reaches the page.
                startActivityForResult(intent, YSDHWebView.REQUEST_SELECT_FILE);
            }
        });
        webView.loadUrl(baseUrl);
    }

    protected BaseJsInvokeListener createJsInvokeListener() {
        return new WebJsInvokeListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != YSDHWebView.REQUEST_SELECT_FILE) {
            return;
        }
        // A cancelled or empty result gives a null uri. It is still delivered, because the web
        // view waits for an answer before it lets the page open another chooser.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        YSDHWebView webView = getWebView();
        // The array-style callback is tried first and the single-Uri one second. Each is cleared
        // after use, so the next chooser starts fresh and the same callback is not answered twice.
        if (webView.getFilePathCallback() != null) {
            webView.getFilePathCallback().onReceiveValue(uri == null ? null : new Uri[]{uri});
            webView.setFilePathCallBack(null);
        } else if (webView.getUploadMessage() != null) {
            webView.getUploadMessage().onReceiveValue(uri);
            webView.setUploadMessage(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and only closes the screen once there is
        // nothing left to go back to.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            finish();
        }
    }

    /**
     * Opens a titled page whose loadExInfo answers exInfo.
     */
    private void openTitledPage(String url, String title, String exInfo) {
        // WebHaveTitleActivity reads these three extras. exInfo may be null.
        Intent intent = new Intent(this, WebHaveTitleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("exInfo", exInfo);
        startActivity(intent);
    }

    /**
     * The bridge's calls into the app, on this screen.
     */
    protected class WebJsInvokeListener extends BaseJsInvokeListener {

        @Override
        public void onPageChange(String url, String title, String exInfo) {
            // Each page change opens a new titled screen instead of navigating inside this web
            // view, so the back key returns to this page.
            openTitledPage(url, title, exInfo);
        }

        @Override
        public void goWeb(String url, String title) {
            openTitledPage(url, title, null);
        }

        @Override
        public void goBack() {
            // Uses the same history-first rule as the hardware back key.
            onBackPressed();
        }

        @Override
        public void refreshLastWeb() {
            // Reloads only this screen's own web view.
            getWebView().refreshWebView();
        }

        @Override
        public void logout(String message) {
            ToastManager.getInstance().showToast(message);
            unlogin(0);
        }

        @Override
        public void h5LoginSuccess(UserInfoBean info) {
            // The main page for that user, chosen as StartActivity chooses it
            UrlConstants.BASE_WEBAPP_URL = info.getType_() == 3 ? UrlConstants.WebURLBuyer : UrlConstants.WebURLManage;
            // If the user's type_ is 3, the buyer URL is chosen; any other value, such as 1,
            // chooses the management URL. The URL is also passed as the "url" extra, and finish
            // takes the current screen off the stack so back does not return to it.
            WebNoTitleActivity.start(BaseWebActivity.this, UrlConstants.BASE_WEBAPP_URL);
            finish();
        }

        @Override
        public void goSetting() {
            startActivity(new Intent(BaseWebActivity.this, SettingActivity.class));
        }

        @Override
        public void goPrint() {
            startActivity(new Intent(BaseWebActivity.this, HomeActivity.class));
        }

        @Override
        public void findBleDevices() {
            // Each printer slot's open state, as the printer service reports it
            boolean[] state = new boolean[20];
            // There are 20 printer slots, indexes 0 to 19. A slot counts as open only when the
            // service reports status 3 for it. When mGpService is null, or a RemoteException
            // occurs, the slot stays false.
            for (int i = 0; i < state.length; i++) {
                try {
                    state[i] = mGpService != null && mGpService.getPrinterConnectStatus(i) == 3;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(BaseWebActivity.this, ScanPrintActivity.class);
            intent.putExtra(ScanPrintActivity.CONNECT_STATUS, state);
            startActivity(intent);
        }

        @Override
        public String loadMac(String params) {
            // "device" holds a BluetoothDeviceBean saved as JSON. When it is empty the page gets
            // "", otherwise it gets only the stored address.
            String device = ShareDataManager.getInstance().getPara("device");
            if (TextUtil.isEmpty(device)) {
                return "";
            }
            return new Gson().fromJson(device, BluetoothDeviceBean.class).getAddress();
        }

        @Override
        public void saveScanList(String params) {
            // loadScanList and backOrderCreate read it back
            ShareDataManager.getInstance().save(BaseWebActivity.this, "scan_list", params);
        }

        @Override
        public void callPhone(String phone) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }

        @Override
        public void changeOrientation(final String direction) {
            // Bridge calls arrive off the main thread, so the orientation change is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact string "landscape" picks landscape. Anything else, including
                    // null, gives portrait.
                    setRequestedOrientation("landscape".equals(direction)
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        }

        @Override
        public void cleanCache() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView methods must run on the UI thread. Passing true also deletes the
                    // cached files on disk.
                    getWebView().clearCache(true);
                }
            });
        }

        @Override
        public void openDoc(String doc) {
            // startActivity throws ActivityNotFoundException when no installed app can view this
            // URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(doc)));
        }

        @Override
        public void wxH5Pay(String orderId) {
            // Single-order and group payments share payCallback, so both end the same way.
            YSSDK.getService(OrderService.class).bulidWeiXinH5PayParams(orderId, payCallback);
        }

        @Override
        public void wxH5GroupPay(String groupId) {
            YSSDK.getService(OrderService.class).bulidWeiXinH5GroupPayParams(groupId, payCallback);
        }

        /**
         * The pay page opens in the web view; a failure is shown as a toast.
         */
        private final YRequestCallback<String> payCallback = new YRequestCallback<String>() {
            @Override
            public void onSuccess(String url) {
                // The service's answer is a URL, which replaces the current page in this web view.
                getWebView().loadUrl(url);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastManager.getInstance().showToast(msg);
            }

            @Override
            public void onException(Throwable ex) {
                // The toast shows the exception's message, which can be null.
                ToastManager.getInstance().showToast(ex.getMessage());
            }
        };

        @Override
        public void openMapNavigation(String address) {
            // The JSON is parsed on the bridge thread before posting, so a malformed address fails
            // before any dialog is shown.
            final LocationBean location = new Gson().fromJson(address, LocationBean.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(BaseWebActivity.this)
                            .setItems(new String[]{"百度地图", "高德地图", "腾讯地图"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 picks the first listed map and item 1 the second; any
                                    // other index falls through to the third.
                                    if (which == 0) {
                                        DaohangUtils.getInstance().goToBaiduMap(BaseWebActivity.this, location);
                                    } else if (which == 1) {
                                        DaohangUtils.getInstance().goToGaodeMap(BaseWebActivity.this, location);
                                    } else {
                                        DaohangUtils.getInstance().goToTencentMap(BaseWebActivity.this, location);
                                    }
                                }
                            }).show();
                }
            });
        }
    }
}
