package com.elrolor.ysdinghuo;

import android.app.Application;

import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.yunshllibrary.manager.MActivityManager;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.xutils.x;

import allelin.printer.PrinterManager;

public class YSApplication extends Application {

    /**
     * Set by StartActivity once the app has been started from the launcher.
     */
    public static boolean isFirstIn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // What the rest reads without a context
        YSLibrary.init(this);
        ShareDataManager.getInstance().init(this);
        x.Ext.init(this);
        MActivityManager.getInstance().register(this);
        // The label printing screens print through this binding
        PrinterManager.getInstance().startConnectService(this);
    }
}
