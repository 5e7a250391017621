/*
 * Tests parts used by the web screens without going through a page: the map navigation helper and
 * its coordinate conversion, the web view's calls into the page, the bridge's tab bar events, and
 * the title panel's attributes and listeners. A map app counts as installed only after install()
 * adds its package to Robolectric's package manager, so each helper call is checked before and
 * after that step. Tab bar events travel over the app's RxBus, which the test subscribes to only
 * around the bridge calls.
 */
package com.elrolor.ysdinghuo.webapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;

import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.AppTestBase;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.webapp.bean.LocationBean;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.rxbus.RxBus;
import com.elrolor.yunshllibrary.rxbus.SubscriptionBean;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WebPartsTest extends AppTestBase {

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package is enough for the helper's installed check.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void mapAppsGetTheirIntentsOrAToastWhenMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationBean at = new LocationBean();
        at.lat_ = "39.915119";
        at.lng_ = "116.403963";
        at.client_address_ = "天安门";
        DaohangUtils.getInstance().goToBaiduMap(activity, at);
        assertEquals("请先安装百度地图客户端", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_msg));
        // Without the app, the helper only shows the toast and starts nothing.
        assertNull(nextStarted());

        install("com.baidu.BaiduMap");
        DaohangUtils.getInstance().goToBaiduMap(activity, at);
        // indexOf 0 means the URI begins with this prefix, so Baidu receives the coordinates
        // unchanged.
        assertEquals(0, nextStarted().getData().toString().indexOf("baidumap://map/direction?destination=latlng:39.915119,116.403963|"));

        install("com.autonavi.minimap");
        DaohangUtils.getInstance().goToGaodeMap(activity, at);
        Intent gaode = nextStarted();
        Uri uri = gaode.getData();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertEquals("androidamap", uri.getScheme());
        // Gaode receives converted coordinates: 39.915119,116.403963 becomes about
        // 39.908776,116.397590, a shift of roughly -0.00634 and -0.00637 degrees, checked within
        // 1e-5.
        assertEquals(39.908776, Double.parseDouble(uri.getQueryParameter("lat")), 1e-5);
        assertEquals(116.397590, Double.parseDouble(uri.getQueryParameter("lon")), 1e-5);

        // Converting there and back returns the start point within 1e-5 degrees, so the two
        // conversions undo each other to that precision.
        LatLng back = DaohangUtils.GCJ2BD(DaohangUtils.BD2GCJ(new LatLng(39.915119, 116.403963)));
        assertEquals(39.915119, back.latitude, 1e-5);
        assertEquals(116.403963, back.longitude, 1e-5);
    }

    @Test
    public void webViewCallsThePageAndItsBridgeSendsTabbarEvents() {
        Intent intent = new Intent(app, WebHaveTitleActivity.class).putExtra("url", "http://localhost/p");
        YSDHWebView webView = start(WebHaveTitleActivity.class, intent).getWebView();
        ShadowWebView page = shadowOf(webView);
        // A secure page gets no plain-http scripts or frames beside the bridge
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // The quote and the newline are escaped so the text stays one JavaScript string literal:
        // a'b plus a newline becomes 'a\'b\n' inside scanCallBack(...).
        webView.scanCallBack("a'b\n");
        assertEquals("scanCallBack('a\\'b\\n')", page.getLastEvaluatedJavascript());
        webView.refreshWebView();
        assertEquals("javascript:refreshWebView()", page.getLastLoadedUrl());

        List<SubscriptionBean> got = new ArrayList<>();
        // Collects every SubscriptionBean posted while subscribed; the asserts after unsubscribe
        // rely on both posts having arrived by then.
        Subscription s = RxBus.getInstance().toObservable(SubscriptionBean.class).subscribe(got::add);
        JSMethod bridge = (JSMethod) page.getJavascriptInterface("ysDingHuo");
        // tabbarHide(1) posts type 5 with content true and tabbarHide(0) posts content false, as
        // the asserts below show.
        bridge.tabbarHide(1);
        bridge.tabbarHide(0);
        s.unsubscribe();
        assertEquals(2, got.size());
        assertEquals(5, got.get(0).type);
        assertEquals(true, got.get(0).content);
        assertEquals(false, got.get(1).content);
    }

    @Test
    public void titlePanelFollowsItsAttributesAndListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The built attribute set takes the place of layout XML: title and right text are set,
        // back and add are off, and search is on.
        TitlePanelLayout panel = new TitlePanelLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tpl_title, "标题").addAttribute(R.attr.tpl_str_right, "保存")
                .addAttribute(R.attr.tpl_isbacktrack, "false").addAttribute(R.attr.tpl_isaddition, "false")
                .addAttribute(R.attr.tpl_issearch, "true").build());
        assertEquals("标题", text(panel, R.id.tv_title_panel));
        assertEquals("保存", text(panel, R.id.tv_toolbar_right));
        int[] ids = {R.id.tv_toolbar_right, R.id.ll_tpl_search, R.id.view_backtrack, R.id.view_abo_add, R.id.tv_close};
        // Index-aligned with ids: the right text and the search view show, while back, add and
        // close are gone.
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], panel.findViewById(ids[i]).getVisibility());
        }

        List<View> clicked = new ArrayList<>();
        // Setting these listeners makes tv_close and tv_back visible; tv_close was gone before.
        panel.setOnCloseListener(clicked::add);
        panel.setOnClickBacktrack(clicked::add);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_close).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_back).getVisibility());
        panel.findViewById(R.id.tv_close).performClick();
        panel.findViewById(R.id.view_backtrack).performClick();
        // Each listener receives the view that was clicked, recorded in click order.
        assertEquals(2, clicked.size());
        assertEquals(R.id.tv_close, clicked.get(0).getId());
        assertEquals(R.id.view_backtrack, clicked.get(1).getId());
    }
}
