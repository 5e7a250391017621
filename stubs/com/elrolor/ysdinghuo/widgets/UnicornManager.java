// Stand-in for the app's wrapper around a customer-service SDK (no registry serves that SDK): it
// only keeps the user it is given and marks the UI as customised; nothing more.
package com.elrolor.ysdinghuo.widgets;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;

public class UnicornManager {

    private static volatile UserInfoBean userInfo;
    private static volatile boolean uiCustomized;

    public static void setUnicornUserInfo(UserInfoBean user) {
        userInfo = user;
    }

    public static void setUiCustomization() {
        uiCustomized = true;
    }
}
