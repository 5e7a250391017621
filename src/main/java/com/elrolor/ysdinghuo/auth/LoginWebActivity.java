package com.elrolor.ysdinghuo.auth;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.webapp.BaseJsInvokeListener;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;

/**
 * The web login page, on the main page's screen. The page hands over the logged-in user through
 * the bridge (jsCallAppParam type 15, or saveUserInfo), and the main page opens.
 */
public class LoginWebActivity extends WebNoTitleActivity {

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
}
