package com.elrolor.ysdhlibrary.common;

import android.content.Context;

import com.elrolor.ysdhlibrary.YSLibrary;

/**
 * Reads the flag StartActivity keeps (preferences "myWelcome", key "isFirstIn").
 */
public class CommonServiceImp implements CommonService {

    @Override
    public boolean isFirstStart() {
        return YSLibrary.getLibrary().getContext().getSharedPreferences("myWelcome", Context.MODE_PRIVATE)
                .getBoolean("isFirstIn", true);
    }
}
