/*
 * Shows the main web page full screen with no title bar. start passes the page address as the
 * "url" extra, initViews lets that extra replace the default baseUrl, and the base class then
 * loads it.
 */
package com.elrolor.ysdinghuo.webapp;

import android.content.Context;
import android.content.Intent;

import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The main web page, with no title bar.
 */
@ContentView(R.layout.layout_activity_web_no_title)
public class WebNoTitleActivity extends BaseWebActivity {

    /**
     * Only "url" is put, so the screen opens without exInfo.
     */
    public static void start(Context activity, String url) {
        Intent intent = new Intent(activity, WebNoTitleActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public void initViews() {
        super.initViews();
        // This runs after super.initViews so the extra wins. An empty or missing extra keeps the
        // inherited default.
        String url = getIntent().getStringExtra("url");
        if (TextUtil.isNotEmpty(url)) {
            baseUrl = url;
        }
    }

    @Override
    public boolean isBar() {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }
}
