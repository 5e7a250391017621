/*
 * Exercises the JavaScript bridge that the web screens register under the name ysDingHuo. The test
 * calls its methods directly instead of through a page, then checks the saved state, the loaded
 * URLs or the intents that follow. mainPage() saves the manager user before starting the
 * title-less screen on the manager URL, so bridge answers such as the token t1 and company 13 come
 * from that user. Web view state is read through Robolectric's ShadowWebView, and asynchronous
 * effects are awaited with idleUntil before any assertion.
 */
package com.elrolor.ysdinghuo.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.AppTestBase;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.print.ScanPrintActivity;
import com.elrolor.ysdinghuo.webapp.WebHaveTitleActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import allelin.HomeActivity;
import allelin.SettingActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebBridgeTest extends AppTestBase {

    private static ShadowWebView web(BaseWebActivity activity) {
        return shadowOf(activity.getWebView());
    }

    private static JSMethod bridge(BaseWebActivity activity) {
        // Casts the object the activity registered under that name; if none was registered this
        // yields null and the first bridge call fails.
        return (JSMethod) web(activity).getJavascriptInterface("ysDingHuo");
    }

    private WebNoTitleActivity mainPage() {
        // The user must be saved before start, because the screen and its bridge read the saved
        // user.
        UserInfoUtil.saveUserInfo(new Gson().fromJson(USER_MANAGER, UserInfoBean.class));
        return start(WebNoTitleActivity.class, new Intent(app, WebNoTitleActivity.class).putExtra("url", UrlConstants.WebURLManage));
    }

    private String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void loginPageSavesTheUserAndOpensTheMainPage() throws Exception {
        LoginWebActivity login = start(LoginWebActivity.class, new Intent(app, LoginWebActivity.class));
        assertEquals(UrlConstants.BASE_OAUTH_WEB_URL, web(login).getLastLoadedUrl());
        // Handing the user JSON through jsCallAppParam(15, ...) saves its token and opens the
        // manager page, as the assertions below show.
        bridge(login).jsCallAppParam(15, USER_MANAGER);
        idleUntil(login::isFinishing);
        assertEquals("t1", bridge(login).loadToken());
        Intent main = nextStarted();
        assertEquals(WebNoTitleActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(UrlConstants.WebURLManage, main.getStringExtra("url"));

        // The page may hand the user over through saveUserInfo instead
        login = start(LoginWebActivity.class, new Intent(app, LoginWebActivity.class));
        bridge(login).saveUserInfo(USER_BUYER);
        assertEquals(UrlConstants.WebURLBuyer, nextStarted().getStringExtra("url"));
        // The buyer from the second login replaced the manager as the service's current user.
        assertEquals(3, YSSDK.getService(OAuthService.class).getUserInfo().getType_());
    }

    @Test
    public void titledPageShowsItsTitleAndBackStepsThroughHistory() {
        WebHaveTitleActivity page = start(WebHaveTitleActivity.class,
                new Intent(app, WebHaveTitleActivity.class).putExtra("url", "http://page.test/a").putExtra("title", "订单"));
        assertEquals("http://page.test/a", web(page).getLastLoadedUrl());
        assertEquals("订单", text(page.getWindow().getDecorView(), R.id.tv_title_panel));
        // While the web view has history, back steps back in the page once; only when it cannot go
        // back does back close the screen.
        web(page).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        web(page).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        JSMethod bridge = bridge(mainPage());
        assertEquals("t1", bridge.loadToken());
        assertEquals("当前版本：V1.0.0", bridge.loadVersion(""));
        assertEquals(13, new Gson().fromJson(bridge.loadUser(), UserInfoBean.class).getCompany_id_());
        assertEquals("0", bridge.loadExperience());
        assertEquals("0", bridge.loadLoginSym());
        assertEquals("", bridge.loadMac(""));
        bridge.saveScanList("[\"6901\"]");
        // saveScanList stores asynchronously, so the test waits until loadScanList returns
        // something before comparing.
        idleUntil(() -> !bridge.loadScanList().isEmpty());
        assertEquals("[\"6901\"]", bridge.loadScanList());
    }

    @Test
    public void pageChangeOpensTheComputedPageWithItsExtraInfo() throws Exception {
        WebNoTitleActivity main = mainPage();
        String base = UrlConstants.BASE_WEBAPP_URL;
        // BASE_WEBAPP_URL is static; it is swapped so the computed URL is predictable and put back
        // right after the intent is read.
        UrlConstants.BASE_WEBAPP_URL = "http://web.test/mgr";
        bridge(main).jsCallAppParam(0, "{\"pathname\":\"order\",\"query\":\"a=1\",\"title\":\"订单\",\"exInfo\":\"{id:1}\"}");
        Intent page = startedNext();
        UrlConstants.BASE_WEBAPP_URL = base;
        assertEquals("http://web.test/order?a=1&company=13", page.getStringExtra("url"));
        // Starting the titled screen from that same intent shows the exInfo string travels with it
        // to that screen's bridge.
        WebHaveTitleActivity titled = start(WebHaveTitleActivity.class, page);
        assertEquals("{id:1}", bridge(titled).loadExInfo());
    }

    @Test
    public void bridgeOpensTheNativeScreens() throws Exception {
        JSMethod bridge = bridge(mainPage());
        bridge.goPrint();
        assertEquals(HomeActivity.class.getName(), nextScreen());
        bridge.findBleDevices("");
        Intent scan = nextStarted();
        assertEquals(ScanPrintActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen receives a boolean array of 20 entries, the same length open() passes in
        // the print test.
        assertEquals(20, scan.getBooleanArrayExtra(ScanPrintActivity.CONNECT_STATUS).length);
        bridge.jsCallAppParam(9, null);
        assertEquals(SettingActivity.class.getName(), startedNext().getComponent().getClassName());
        bridge.jsCallAppParam(10, "{\"message\":\"10086\"}");
        Intent dial = startedNext();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // A plain URL argument becomes the data of the started intent.
        bridge.jsCallAppParam(17, "http://doc.test/a.pdf");
        assertEquals("http://doc.test/a.pdf", startedNext().getDataString());

        // Map navigation: a choice of three map apps; a missing one says so
        bridge.openMapNavigation("{\"lat_\":\"39.9\",\"lng_\":\"116.4\"}");
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(0);
        // No map app is installed in the test package manager, so the first choice ends in the
        // toast instead of an intent.
        assertEquals("请先安装百度地图客户端", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_msg));
    }

    @Test
    public void refreshPayAndLogout() throws Exception {
        WebNoTitleActivity main = mainPage();
        JSMethod bridge = bridge(main);
        bridge.jsCallAppParam(12, null);
        // The refresh loads a javascript: URL after the call returns, so the test waits for that
        // load.
        idleUntil(() -> web(main).getLastLoadedUrl().startsWith("javascript"));
        assertEquals("javascript:refreshWebView()", web(main).getLastLoadedUrl());
        // The WeChat H5 pay page from the order service opens in the page
        bridge.applyWxPayByOrderId("2001");
        // The bridge asks the API server for the pay URL; the server's answer carries
        // order_id=2001, and the page then loads it.
        idleUntil(() -> web(main).getLastLoadedUrl().contains("order_id"));
        assertTrue(web(main).getLastLoadedUrl().contains("order_id=2001"));
        bridge.cleanCache();
        assertTrue(web(main).wasClearCacheCalled());

        bridge.jsCallAppParam(3, "{\"message\":\"已退出\"}");
        idleUntil(main::isFinishing);
        // Logging out clears the saved user before the login screen opens.
        assertNull(YSSDK.getService(OAuthService.class).getUserInfo());
        assertEquals(LoginWebActivity.class.getName(), nextScreen());
    }

    @Test
    public void fileInputGetsTheChosenFile() {
        WebNoTitleActivity main = mainPage();
        YSDHWebView webView = main.getWebView();
        // A one-slot holder lets the anonymous callback hand its value back, since it can only
        // capture effectively final variables.
        final Uri[][] chosen = new Uri[1][];
        web(main).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://files/1");
        // The activity passes the picker's result to the pending callback as a one-element array.
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
