package com.elrolor.ysdinghuo.auth;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.webapp.BaseJsInvokeListener;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.common.BaseWebActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The web login page. The page hands over the logged-in user through the bridge
 * (jsCallAppParam type 15, or saveUserInfo), and the main page opens.
 */
@ContentView(R.layout.layout_activity_web_no_title)
public class LoginWebActivity extends BaseWebActivity {

    @ViewInject(R.id.ysdh_webview)
    private YSDHWebView webView;

    @Override
    public YSDHWebView getWebView() {
        return webView;
    }

    @Override
    public void initViews() {
        super.initViews();
        baseUrl = UrlConstants.BASE_OAUTH_WEB_URL;
    }

    @Override
    protected BaseJsInvokeListener createJsInvokeListener() {
        return new WebJsInvokeListener() {
            @Override
            public void setUnicornUserInfo(UserInfoBean info) {
                // saveUserInfo saves the user right after this
                h5LoginSuccess(info);
            }
        };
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
