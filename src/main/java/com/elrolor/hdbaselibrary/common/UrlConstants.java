/*
 * Holds the API and web page base addresses as mutable static fields, seeded with hard-coded
 * defaults for the development, test and formal environments. The static block runs once, on first
 * use of the class. It replaces the API base and both web addresses with any non-empty values
 * saved under preference keys, then sets BASE_WEBAPP_URL to the manager web address. replace and
 * replaceWeb change the fields at runtime and save them under those same keys, so the static block
 * restores them on the next start; replaceType changes only the in-memory value.
 */
package com.elrolor.hdbaselibrary.common;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

/**
 * 链接字符串
 */
public class UrlConstants {

    /**
     * Active API base address; the static block may overwrite it with a saved value, and replace
     * sets it at runtime.
     */
    public static String URL = "https://api.mallhost.example";
    public static String BASE_WEBAPP_URL = "https://mgr.mallhost.example?companyId=13";
    public static String BASE_OAUTH_WEB_URL = "https://www.mallhost.example/login";


    public static String URLDev = "http://tapi.mallhost.example";//开发

    //开发域名地址
    public static final String WebLHWBuy = "http://192.168.0.208:9091/shop";
    public static final String WebLHWMgr = "http://192.168.0.208:9096/home";
    public static final String WebWHBuy = "http://192.168.0.38:9091/shop";
    public static final String WebWHMgr = "http://192.168.0.38:9091/mgr";
    public static final String WebTestBuy = "http://mtest.stagehost.example/shop?companyId=13";
    public static final String WebTestMgr = "http://mgrtest.stagehost.example?companyId=13";

    //正式服
    public static String URLFormal = "https://api.mallhost.example";
    //Web 手机版正式
    //Web 电脑版正式
    public static final String WebFormalBuy = "https://m.mallhost.example/shop?companyId=13";
    public static final String WebFormalMgr = "https://mgr.mallhost.example?companyId=13";


    //公测服地址
    public static String URLTest = "http://testapi.stagehost.example";

    /**
     * Environment label; replaceType sets it without saving it, so the saved-value restore in the
     * static block does not cover it.
     */
    public static String URL_TYPE = "test";

    public static String AIO_URL = "http://pc.orderhost.example";
    /**
     * 测试地址
     */
    public static String AIO_URL_Test = "http://192.168.1.236:8990";
    /**
     * 开发地址
     */
    public static String AIO_URL_Dev = "http://test.orderhost.example";
    /**
     * 正式地址
     */
    public static String AIO_URL_Formal = "http://pc.orderhost.example";

    public static String AIO_APP_CHECK_URL = "http://check.orderhost.example";

    //Web 手机版url
    public static String WebURLBuyer = "https://m.mallhost.example/shop?companyId=13";

    //Web 电脑版url
    public static String WebURLManage = "https://mgr.mallhost.example?companyId=13";

    //是否是开发环境
    public static boolean isDev = false;

    //是否是管理端的web
    public static boolean isManagerH5 = true;

    static {
        // These keys must match the ones written by replace and replaceWeb; only a non-empty saved
        // value overrides the default below.
        String baseUrl = ShareDataManager.getInstance().getPara("ysdh_base_url");
        String webUrlMgr = ShareDataManager.getInstance().getPara("ysdh_base_web_url_mgr");
        String webUrlBuy = ShareDataManager.getInstance().getPara("ysdh_base_web_url_buy");
        if (TextUtil.isNotEmpty(baseUrl)){
            URL = baseUrl;
        }
        if (TextUtil.isNotEmpty(webUrlMgr)){
            WebURLManage = webUrlMgr;
        }
        if (TextUtil.isNotEmpty(webUrlBuy)){
            WebURLBuyer = webUrlBuy;
        }


        // Runs after the overrides so that BASE_WEBAPP_URL follows a saved manager address;
        // without one it takes WebURLManage's default.
        BASE_WEBAPP_URL =WebURLManage;
    }

    /**
     * 替换URL
     * @param url
     */
    public static void replace(String url) throws IllegalAccessException {
        URL = url;
        // Saving under ysdh_base_url lets the static block restore this address when the class
        // next initializes.
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(),"ysdh_base_url",URL);
    }

    /**
     * 替换web URL
     * @param url
     * @throws IllegalAccessException
     */
    public static void replaceWeb(String url) throws IllegalAccessException {
        WebURLBuyer = url;
        // The manager address is derived from the same base; for a base X this gives
        // X/manage.html#.
        WebURLManage = url+"/manage.html#";
        // Kept equal to WebURLManage, as the static block also does at startup.
        BASE_WEBAPP_URL = WebURLManage;
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(),"ysdh_base_web_url_mgr",WebURLManage);
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(),"ysdh_base_web_url_buy",WebURLBuyer);
    }

    /**
     * 替换URL类型
     * @param urlType
     */
    public static void replaceType(String urlType) throws IllegalAccessException {
        URL_TYPE = urlType;
    }

}
