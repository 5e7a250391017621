package com.elrolor.hdbaselibrary.retrofit;

import com.auth0.jwt.internal.org.apache.commons.codec.binary.Base64;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * The saved user's token, and whether it has expired.
 */
public class ToKenUtil {

    /**
     * The saved user's token, "" when none.
     */
    public static String getToken() {
        UserInfoBean info = UserInfoUtil.getUserInfo();
        return info == null || info.getToken() == null ? "" : info.getToken();
    }

    /**
     * True when a saved token's exp claim (seconds since 1970) has passed. No token is no
     * timeout, so the login page works without one.
     */
    public static boolean isRequestTimeout(String url) {
        String[] pieces = getToken().split("\\.");
        if (pieces.length != 3) {
            return false;
        }
        try {
            String payload = new String(Base64.decodeBase64(pieces[1]), Charset.forName("UTF-8"));
            JsonObject claims = new JsonParser().parse(payload).getAsJsonObject();
            return claims.has("exp") && System.currentTimeMillis() / 1000 >= claims.get("exp").getAsLong();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
