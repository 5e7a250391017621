/*
 * Shows a web page under a custom title bar. start() packs a URL and a title into the Intent, and
 * initViews reads them back. bindEvents ties the bar's back and close buttons to the web view's
 * history and to finish(). After that, the bar's title follows the page title that YSDHWebView
 * reports.
 */
package com.elrolor.ysdinghuo.webapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_web_have_title)
public class WebHaveTitleActivity extends BaseWebActivity {

    /**
     * initViews reads both extras under the same "url" and "title" keys, so the keys here and
     * there must match.
     */
    public static void start(Context activity, String url, String title) {
        Intent intent = new Intent(activity, WebHaveTitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;
    @ViewInject(R.id.tpl_title)
    private TitlePanelLayout mLayoutTitle;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void bindEvents(){
        super.bindEvents();
        mLayoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through the web view's history first and closes the screen only once
                // there is no earlier page.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });
        // Setting a close listener also makes the bar show its close button and back text, and
        // refit the title padding.
        mLayoutTitle.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initViews(){
        super.initViews();
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("url");
            // A null or empty url leaves baseUrl as the parent class had it.
            if(TextUtil.isNotEmpty(url)) {
                baseUrl = url;
            }
            String title = getIntent().getStringExtra("title");
            mLayoutTitle.setTitle(title);
        }
        webView.setOnTitleChange(new YSDHWebView.ITitleChange() {
            @Override
            public void onTitleChange(final String title) {
                // The callback may run on any thread, so it posts to the UI thread and the title
                // view is only touched there.
                WebHaveTitleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutTitle.setTitle(title);
                    }
                });
            }
        });
    }

    @Override
    public String getName() {
        return null;
    }
}
