package com.elrolor.yunshllibrary.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings in the app's shared preferences. init(context) runs once at start, so that
 * getPara works without a context.
 */
public class ShareDataManager {
    private static final String NAME = "ysdh_share_data";
    private static final ShareDataManager instance = new ShareDataManager();
    private SharedPreferences preferences;

    public static ShareDataManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void save(Context context, String key, String value) {
        if (preferences == null) {
            init(context);
        }
        preferences.edit().putString(key, value).apply();
    }

    public String getPara(String key) {
        return preferences == null ? "" : preferences.getString(key, "");
    }
}
