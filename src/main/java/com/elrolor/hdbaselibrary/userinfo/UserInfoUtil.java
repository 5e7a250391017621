/*
 * Saves, clears and reads the logged-in user as Gson JSON through ShareDataManager under one key.
 * Writes use the application context from YSContext, and an empty stored value means logged out.
 */
package com.elrolor.hdbaselibrary.userinfo;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;

/**
 * The logged-in user, kept as JSON under "user_info" ("" when logged out).
 */
public class UserInfoUtil {
    private static final String KEY = "user_info";

    public static void saveUserInfo(UserInfoBean info) {
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), KEY, new Gson().toJson(info));
    }

    public static void deleteUserInfo() {
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), KEY, "");
    }

    /**
     * The saved user, null when none.
     */
    public static UserInfoBean getUserInfo() {
        String json = ShareDataManager.getInstance().getPara(KEY);
        // Each read parses the stored JSON anew, so callers get a new object, and changes to it
        // are not kept unless saveUserInfo is called.
        return TextUtil.isEmpty(json) ? null : new Gson().fromJson(json, UserInfoBean.class);
    }

    public static long getCompanyId() {
        UserInfoBean info = getUserInfo();
        // 0 stands for no logged-in user.
        return info == null ? 0 : info.getCompany_id_();
    }
}
