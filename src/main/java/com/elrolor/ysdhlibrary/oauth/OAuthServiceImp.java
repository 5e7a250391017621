/*
 * Answers questions about the logged-in user from UserInfoUtil's stored JSON. With no user saved
 * it gives null or an id of 0, and logout clears the stored value.
 */
package com.elrolor.ysdhlibrary.oauth;

import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;

public class OAuthServiceImp implements OAuthService {

    @Override
    public UserInfoBean getUserInfo() {
        return UserInfoUtil.getUserInfo();
    }

    @Override
    public long getUserId() {
        UserInfoBean info = getUserInfo();
        return info == null ? 0 : info.getUser_id_();
    }

    @Override
    public void logout() {
        UserInfoUtil.deleteUserInfo();
    }
}
