package com.elrolor.ysdhlibrary.oauth;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;

/**
 * The logged-in user.
 */
public interface OAuthService {

    /**
     * The saved user, null when none.
     */
    UserInfoBean getUserInfo();

    /**
     * The saved user's id, 0 when none.
     */
    long getUserId();

    /**
     * Forgets the saved user and its token.
     */
    void logout();
}
