/*
 * Defines the callbacks that JSMethod forwards page requests to, so the host screen can open
 * pages, pay, share, scan, log out or read device data. loadMac is the only method whose return
 * value reaches the script.
 */
package com.elrolor.ysdhlibrary.webapp;

import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;

public interface OnJsInvokeListener {
    /**
     * Whatever this returns is handed to the script unchanged.
     */
    String loadMac(String params);

    void goWeb(String url, String title);

    void applyWxPay(String params);

    void cleanCache();

    void goBigImage(int index,String image);

    void goPrint();

    void openDoc(String doc);

    void changeOrientation(String direction);

    void wxH5Pay(String orderId);

    //返回h5登录信息
    String getUserInfo();

    /**
     * JSMethod.saveUserInfo calls this before the info is saved.
     */
    void   setUnicornUserInfo(UserInfoBean info);

    boolean changeRole(String roleType);

    void goExpericenHome(String userInfo);

    /**
     * Receives the raw params string from code 16.
     */
    void bindPhoneSuccess(String phone);

    void openMapNavigation(String address);

    void h5LoginSuccess(UserInfoBean info);

    void refreshLastWeb();
    //退出登录的回调
    void logout(String message);

    void goodsShare(GoodsBean goodsBean);

    void goBack();

    void goRegister();

    /**
     * Receives a full URL that JSMethod has already built, with company added when needed.
     */
    void onPageChange(String url, String title, String exInfo);

    //获取位置信息
    void getPosition();

    void findBleDevices();

    void saveDomToImg(String url);

    void shareUrl(String info);

    void shareToImg(String url);

    void callPhone(String phone);

    void goOrderList();

    void saveScanList(String params);

    void backOrderCreate();

    void openshopscan();

    void wxH5GroupPay(String orderId);

    void openSpeech();

    /**
     * The first argument is the bean's allPath value.
     */
    void openAppScan(String url,ScanBean allPath);

    void goSetting();

    void connectKeFu(String groupId);
}
