/*
 * Bridges a WebView page to the host app: the methods marked @JavascriptInterface can be called
 * from page script, and most of them hand the call to the OnJsInvokeListener passed to the
 * constructor. Some methods answer at once from local data: the token from ToKenUtil, the
 * "user_info" and "scan_list" values from ShareDataManager, and the customer and extra-info values
 * stored through setCustomer and setExtraInfo. Many methods move their listener call onto the
 * Android main thread with a 1 ms Observable.timer followed by observeOn. jsCallAppParam is the
 * general entry point and picks an action from an integer code. Call setCustomer and setExtraInfo
 * before the page reads loadClient or loadExInfo, because until then those return an empty string.
 */
package com.elrolor.ysdhlibrary.webapp;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.common.CommonService;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerRankingBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;
import com.elrolor.yunshllibrary.rxbus.RxBus;
import com.elrolor.yunshllibrary.rxbus.SubscriptionBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.DevicesUtil;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JSMethod {
    private String baseUrl;

    /**
     * The listener's answer goes straight back to the script. With no listener the script gets ""
     * rather than null.
     */
    @JavascriptInterface
    public String loadMac(String params) {
        if (listener!=null){
            return listener.loadMac(params);
        }
        return "";
    }

    @JavascriptInterface
    public void goWeb(String url, String title) {
        if (listener!=null){
            listener.goWeb(url,title);
        }
    }

    @JavascriptInterface
    public void applyWxPay(String info) {
        if (listener!=null){
            listener.applyWxPay(info);
        }
    }

    @JavascriptInterface
    public void cleanCache() {
        if (listener!=null){
            listener.cleanCache();
        }
    }

    @JavascriptInterface
    public void goBigImage(int index, String image) {
        if (listener!=null){
            listener.goBigImage(index,image);
        }
    }

    @JavascriptInterface
    public void goPrint() {

        if (listener!=null){
            listener.goPrint();
        }
    }

    @JavascriptInterface
    public void openDoc(String doc) {
        if (listener!=null){
            listener.openDoc(doc);
        }
    }

    /**
     * Reads the token without going through the listener, so it still answers when the listener is
     * null.
     */
    @JavascriptInterface
    public String loadToken() {
        return ToKenUtil.getToken();
    }

    @JavascriptInterface
    public String loadVersion(String s) {
        String version= DevicesUtil.getVersion(YSLibrary.getLibrary().getContext());
        return "当前版本：V"+(TextUtil.isEmpty(version)?"1.0.0":version);
    }

    /**
     * Both payment entry points pass the id string on unchanged, with no parsing or checks here,
     * and run on the calling thread rather than the main thread.
     */
    @JavascriptInterface
    public void  applyWxPayByOrderId(String orderId){//单个订单支付
        if (listener!=null){
            listener.wxH5Pay(orderId);
        }
    }

    @JavascriptInterface
    public void  applyWxPayByGroupOrderId(String orderId){//按组订单号支付
        if (listener!=null){
            listener.wxH5GroupPay(orderId);
        }
    }

    /**
     * A null or empty string returns early. Otherwise the JSON is parsed into a UserInfoBean, and
     * the listener sees it before UserInfoUtil saves it. The save still happens with no listener.
     * Malformed JSON makes Gson throw, and nothing here catches it.
     */
    @JavascriptInterface
    public void saveUserInfo(String userInfo){
        if (TextUtil.isEmpty(userInfo)){
            return;
        }
        Gson gson=new Gson();
        UserInfoBean info = gson.fromJson(userInfo, new TypeToken<UserInfoBean>() {
        }.getType());
        if (info!=null){
            if (listener!=null){
                listener.setUnicornUserInfo(info);
            }
            UserInfoUtil.saveUserInfo(info);
        }
    }

    public void deleteUserInfo(){
        UserInfoUtil.deleteUserInfo();
    }

    @JavascriptInterface
    public String loadUser() {
        //这里需要采用同步方法，获取userInfo返回给h5

        LogUtils.e("JSMethod", "用户信息:开始");

        // Returns the raw stored "user_info" string as it is, not rebuilt from UserInfoBean. The
        // script gets "" when nothing is stored.
        String userInfo = ShareDataManager.getInstance().getPara("user_info");
        if (TextUtil.isNotEmpty(userInfo)){
            LogUtils.e("JSMethod", "用户信息:" + userInfo);
            return userInfo;
        }
        LogUtils.e("JSMethod", "用户信息为空");

        return "";
    }

    @JavascriptInterface
    public void saveDomToImg(String url) {
        // Script calls arrive on a WebView worker thread. A 1 ms timer on the io scheduler
        // followed by observeOn(mainThread) runs the listener on the UI thread, and shareToImg,
        // shareUrl, openSpeech, openShopScan, openAppScan, openScan, saveScanList and
        // jsCallAppParam all repeat this pattern.
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // The null check runs inside the deferred callback, so a null url is
                        // dropped silently after the thread switch.
                        if (url!=null){
                            if (listener!=null){
                                listener.saveDomToImg(url);
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Anything thrown by the listener is printed and swallowed here, so
                        // nothing goes back to the script.
                        throwable.printStackTrace();
                    }
                });
    }
    @JavascriptInterface
    public void shareToImg(String url) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (url!=null){
                            if (listener!=null){
                                listener.shareToImg(url);
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
    @JavascriptInterface
    public void shareUrl(String url) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (url!=null){
                            if (listener!=null){
                                listener.shareUrl(url);
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @JavascriptInterface
    public String loadExperience() {
        // The flag is inverted: "0" means OAuthService has a current user and "1" means it has
        // none. Both are strings, not numbers.
        if (YSSDK.getService(OAuthService.class).getUserInfo() != null) {
            return "0";
        }
        return "1";
    }

    @JavascriptInterface
    public String loadLoginSym() {
        LogUtils.e("JSMethod", "loadLoginSym:开始");
        // Returns "0" when CommonService reports a first start and "1" otherwise.
        if (YSSDK.getService(CommonService.class).isFirstStart()){
            LogUtils.e("JSMethod", "loadLoginSym:" + 0);

            return "0";
        }
        LogUtils.e("JSMethod", "loadLoginSym:" + 1);

        return "1";
    }

    @JavascriptInterface
    public String loadClient() {
        // Serialises the bean stored by setCustomer with a new Gson each time. Returns "" until a
        // non-null bean has been set.
        if (customerBean!=null){
            Gson gson=new Gson();
            return gson.toJson(customerBean);
        }
        return "";
    }

    @JavascriptInterface
    public String loadExInfo() {
        if (TextUtil.isNotEmpty(extraInfo)){
            return extraInfo;
        }
        return "";
    }

    /**
     * customerBean and extraInfo are set only by setCustomer and setExtraInfo, and only loadClient
     * and loadExInfo read them.
     */
    private CustomerRankingBean customerBean;
    private String extraInfo;//通用的扩展信息
    /**
     * May be null. Each use checks for null first, so with no listener the void methods do nothing
     * and the string methods return "".
     */
    private OnJsInvokeListener listener;

    /**
     * type keeps its default of 0 when this constructor is used.
     */
    public JSMethod(String baseUrl, OnJsInvokeListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    /**
     * Set only by the three-argument constructor. Inside jsCallAppParam the parameter named type
     * hides this field, so that switch never reads it.
     */
    private int type = 0;

    public JSMethod(String baseUrl, int type, OnJsInvokeListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
        this.type = type;
    }

    public void setCustomer(CustomerRankingBean customerBean) {
        this.customerBean = customerBean;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @JavascriptInterface
    public void tabbarHide(int status){
        //5为隐藏tab的事件类型
        if (status==1){
            //隐藏tab
            RxBus.getInstance().send(SubscriptionBean.createSendBean(5
                    , true));
        }else {
            RxBus.getInstance().send(SubscriptionBean.createSendBean(5
                    , false));
        }
    }

    @JavascriptInterface
    //type
    //0代表h5需要页面跳转，params中携带exinfo
    //1代表返回
    //2、3代表退出登录
    public void jsCallAppParam(int type, String params) {
        // The work runs later on the main thread. Codes 4, 6 and 13 are accepted and ignored, and
        // any code not tested below, such as 5 or 14, also does nothing. Codes 1, 7, 9, 11 and 12
        // ignore params.
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (type==0){
                            if (TextUtil.isNotEmpty(params)){
                                Gson gson=new Gson();
                                JSCallAppParams appParams = gson.fromJson(params, new TypeToken<JSCallAppParams>() {
                                }.getType());
                                if(appParams!=null) {
                                    // Only the first matching segment is removed: every "/mgr" if
                                    // present, otherwise every "/shop". replaceAll treats these
                                    // patterns as regexes, but they contain no special characters,
                                    // so they match literally.
                                    String newUrl = UrlConstants.BASE_WEBAPP_URL;
                                    if (newUrl.contains("/mgr")) {
                                        newUrl = newUrl.replaceAll("/mgr", "");
                                    }else if(newUrl.contains("/shop")){
                                        newUrl = newUrl.replaceAll("/shop", "");
                                    }
                                    // A leading "/" is added when missing, so the path is joined
                                    // with exactly one separator. A null or empty pathname leaves
                                    // the trimmed base as it is.
                                    if (!TextUtils.isEmpty(appParams.pathname)) {
                                        if (appParams.pathname.startsWith("/")) {
                                            newUrl += appParams.pathname;
                                        } else {
                                            newUrl += "/" + appParams.pathname;
                                        }
                                    }

                                    // A companyId of 0 means nothing is added. Example: a trimmed
                                    // base ending in ".../app", pathname "order/list", query
                                    // "id=3" and companyId 42 give
                                    // ".../app/order/list?id=3&company=42". With no query the
                                    // result is ".../app/order/list?company=42".
                                    long companyId = UserInfoUtil.getCompanyId();
                                    if (!TextUtils.isEmpty(appParams.query)){
                                        newUrl+="?"+appParams.query;
                                        // The "company=" check looks at the whole URL, base
                                        // included, so a query that already carries "company=7" is
                                        // left unchanged.
                                        if (companyId!=0&&!newUrl.contains("company=")) {
                                            newUrl += "&company=" + companyId;
                                        }
                                    }else {
                                        if (companyId!=0&&!newUrl.contains("company=")) {
                                            newUrl += "?company=" + companyId;
                                        }
                                    }
                                    if (listener!=null){
                                        listener.onPageChange(newUrl,appParams.title,appParams.exInfo);
                                    }
                                }
                            }
                        }else if (type==1){
                            if (listener!=null){
                                listener.goBack();
                            }
                        } else if (type == 9){
                            if (listener!=null){
                                listener.goSetting();
                            }
                        } else if (type == 8){
                            if(TextUtil.isNotEmpty(params)){
                                Gson gson=new Gson();
                                // The message field holds a second JSON string that is parsed
                                // again as a GoodsBean, so the script has to double-encode the
                                // goods data.
                                JSCallAppParams appParams = gson.fromJson(params, new TypeToken<JSCallAppParams>() {
                                }.getType());
                                if(appParams!=null&&TextUtil.isNotEmpty(appParams.message)&&listener!=null){
                                    listener.goodsShare(gson.fromJson(appParams.message, new TypeToken<GoodsBean>() {}.getType()));
                                }
                            }
                        } else if (type==2||type==3){
                            // The OAuthService logout runs first and without conditions.
                            // listener.logout is called only when params is non-empty and parses,
                            // so a call with empty params logs out without notifying the listener.
                            YSSDK.getService(OAuthService.class).logout();
                            if(TextUtil.isNotEmpty(params)){
                                Gson gson=new Gson();
                                JSCallAppParams appParams = gson.fromJson(params, new TypeToken<JSCallAppParams>() {
                                }.getType());
                                if(appParams!=null&&listener!=null){
                                    listener.logout(appParams.message);
                                }
                            }
                        }  else if (type== 4 || type==6){
                            //4、6不做处理
                        } else if(type==7){//去注册
                            if (listener!=null){
                                listener.goRegister();
                            }
                        } else if(type==10){//打电话
                            Gson gson=new Gson();
                            // There is no emptiness check before parsing. Gson returns null for
                            // null or empty input, and the info null check then skips the call.
                            JSCallAppParams info = gson.fromJson(params, new TypeToken<JSCallAppParams>() {
                            }.getType());
                            if (info!=null&&listener!=null&&info.message!=null){
                                listener.callPhone(info.message);
                            }
                        } else if(type==11){//订单列表
                            if (listener!=null){
                                listener.goOrderList();
                            }
                        } else if(type==12){//刷新webview
                            if (listener!=null){
                                listener.refreshLastWeb();
                            }
                        } else if(type==13){
                            //13不做处理
                        } else if(type==15){
                            Gson gson = new Gson();
                            // Here params is the user JSON itself, with no JSCallAppParams
                            // wrapper. It is saved before the listener is told, which is the
                            // reverse of saveUserInfo.
                            UserInfoBean info = gson.fromJson(params, new TypeToken<UserInfoBean>() {
                            }.getType());
                            if (info != null) {
                                UserInfoUtil.saveUserInfo(info);
                                if(listener!=null){
                                    listener.h5LoginSuccess(info);
                                }
                            }
                        } else if(type==16){
                            // params is the raw phone string, not JSON. It is written into the
                            // current user and saved again only when a user exists, but the
                            // listener is notified in both cases.
                            UserInfoBean info= YSSDK.getService(OAuthService.class).getUserInfo();
                            if (info!=null) {
                                info.setBind_phone_(params);
                                UserInfoUtil.saveUserInfo(info);
                            }
                            if(listener!=null){
                                listener.bindPhoneSuccess(params);
                            }
                        } else if(type==17){
                            if(listener!=null){
                                // Codes 17 and 18 pass params to the listener unparsed.
                                listener.openDoc(params);
                            }
                        } else if(type==18){
                            if(listener!=null){
                                listener.connectKeFu(params);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });


    }

    @JavascriptInterface
    public void openSpeech(){
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (listener!=null){
                            listener.openSpeech();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @JavascriptInterface
    public void openShopScan(){
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (listener!=null){
                            listener.openshopscan();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @JavascriptInterface
    public void openAppScan(String params){
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Passes the bean's allPath field and the whole parsed bean to the
                        // listener.
                        if (params!=null){
                            Gson gson=new Gson();
                            ScanBean bean = gson.fromJson(params, new TypeToken<ScanBean>() {
                            }.getType());
                            if (bean!=null){
                                if (listener!=null){
                                    listener.openAppScan(bean.allPath,bean);
                                }
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    @JavascriptInterface
    public void openScan(String params){
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (params!=null){
                            Gson gson=new Gson();
                            ScanBean bean = gson.fromJson(params, new TypeToken<ScanBean>() {
                            }.getType());
                            if (bean!=null){
                                if (listener!=null){
                                    String url;
                                    // Unlike code 0 of jsCallAppParam, bean.path is appended with
                                    // no separator handling. Every "/home" is removed, or
                                    // otherwise every "/shop". If neither is present, the base's
                                    // last character is cut off, so a base ending in "app/" with
                                    // the path "/scan" gives "app/scan".
                                    if(UrlConstants.BASE_WEBAPP_URL.contains("/home")){
                                        url=UrlConstants.BASE_WEBAPP_URL.replaceAll("/home","")+bean.path;
                                    } else if(UrlConstants.BASE_WEBAPP_URL.contains("/shop")){
                                        url=UrlConstants.BASE_WEBAPP_URL.replaceAll("/shop","")+bean.path;
                                    } else {
                                        // An empty base URL makes substring throw. The error
                                        // action below prints that exception and no page change
                                        // happens.
                                        String clearUrl=UrlConstants.BASE_WEBAPP_URL.substring(0,UrlConstants.BASE_WEBAPP_URL.length()-1);

                                        url=clearUrl+bean.path;
                                    }
                                    listener.onPageChange(url,bean.title, bean.exInfo);
                                }
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The argument is ignored, and this behaves the same as the no-argument overload.
     */
    @JavascriptInterface
    public void getPosition(String info){
        if(listener!=null){
            listener.getPosition();
        }
    }

    @JavascriptInterface
    public void getPosition(){
        if(listener!=null){
            listener.getPosition();
        }
    }

    @JavascriptInterface
    public void findBleDevices(String info){
        // The info argument is not used. The listener call happens on the calling thread.
        if(listener!=null){
            listener.findBleDevices();
        }
    }

    @JavascriptInterface
    public void openMapNavigation(String address) {
        LogUtils.e("JSMethod","openMapNavigation:  " + address);
        if (listener != null) {
            listener.openMapNavigation(address);
        }
    }

    @JavascriptInterface
    public void changeOrientation(String params){
        // UserInfoBean is used here only to read a direction field out of the JSON. Empty params
        // or a missing direction leads to no listener call. This runs on the calling thread, with
        // no switch to the main thread.
        if(TextUtil.isNotEmpty(params)){
            LogUtils.e("JSMethod","changeOrientation:  " + params);
            Gson gson = new Gson();
            UserInfoBean infoBean = gson.fromJson(params,new TypeToken<UserInfoBean>(){}.getType());
            if(infoBean!=null && infoBean.getDirection()!=null){
                if(listener!=null){
                    listener.changeOrientation(infoBean.getDirection());
                }
            }
        }
    }

    @JavascriptInterface
    public void saveScanList(String params) {
        Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Only hands params to the listener. loadScanList and backOrderCreate read
                        // the "scan_list" key straight from ShareDataManager.
                        if (params!=null){
                            if (listener!=null){
                                listener.saveScanList(params);
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @JavascriptInterface
    public String loadScanList() {
        //这里需要采用同步方法，获取扫描列表返回给h5

        String scanList = ShareDataManager.getInstance().getPara("scan_list");
        if (TextUtil.isNotEmpty(scanList)) {
            return scanList;
        }

        return "";
    }

    @JavascriptInterface
    public String backOrderCreate() {
        // The listener is told only when a stored list exists, and the call happens synchronously
        // on the script's thread before the list is returned. An empty list returns "" with no
        // callback.
        String scanList = ShareDataManager.getInstance().getPara("scan_list");
        if (TextUtil.isNotEmpty(scanList)) {
            if(listener!=null){
                listener.backOrderCreate();
            }
            return scanList;
        }
        return "";
    }
}
