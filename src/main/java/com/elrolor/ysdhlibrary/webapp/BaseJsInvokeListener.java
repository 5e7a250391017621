/*
 * Gives OnJsInvokeListener implementations a base in which nearly every callback does nothing, so
 * a subclass overrides only the ones it handles. The one method with real behavior reads the
 * current user from OAuthService and returns it as JSON. changeRole returns false by default.
 */
package com.elrolor.ysdhlibrary.webapp;

import com.google.gson.Gson;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.goods.bean.GoodsBean;

public abstract class BaseJsInvokeListener implements OnJsInvokeListener{

    /**
     * Empty default, like the other void callbacks here; a subclass must override it for the
     * page's request to have any effect.
     */
    @Override
    public void saveDomToImg(String url) {

    }

    @Override
    public void shareToImg(String json) {

    }

    @Override
    public void openshopscan() {

    }

    @Override
    public void shareUrl(String json) {

    }

    @Override
    public void openSpeech() {

    }

    @Override
    public void setUnicornUserInfo(UserInfoBean userInfoBean) {

    }

    @Override
    public void goRegister() {

    }

    @Override
    public void bindPhoneSuccess(String phone){

    }

    @Override
    public void h5LoginSuccess(UserInfoBean userInfoBean) {

    }

    @Override
    public void goodsShare(GoodsBean goodsBean) {

    }

    @Override
    public void changeOrientation(String orientaion){

    }

    @Override
    public void findBleDevices() {

    }

    @Override
    public void backOrderCreate() {

    }

    @Override
    public void wxH5Pay(String orderID) {

    }

    @Override
    public void wxH5GroupPay(String groupId) {

    }

    @Override
    public void applyWxPay(String wxPayReqJson) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public String getUserInfo() {
        // A new Gson is created on each call. When OAuthService has no user, an empty string is
        // returned rather than Gson's text for null.
        UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        if(userInfoBean != null){
            return new Gson().toJson(userInfoBean);
        }
        return "";
    }

    @Override
    public void openMapNavigation(String url) {

    }

    @Override
    public void connectKeFu(String param) {

    }

    @Override
    public void goExpericenHome(String param) {

    }

    @Override
    public void goOrderList() {

    }

    @Override
    public void getPosition() {

    }

    @Override
    public void openAppScan(String param,ScanBean scanBean) {

    }

    /**
     * The default returns false without changing anything, so any subclass that supports role
     * switching must override it.
     */
    @Override
    public boolean changeRole(String role) {
        return false;
    }

    @Override
    public void callPhone(String phone) {

    }

    @Override
    public void onPageChange(String url,String title,String param) {

    }

    @Override
    public void refreshLastWeb() {

    }

    @Override
    public void saveScanList(String json) {

    }

    @Override
    public void goSetting() {

    }

    /**
     * Ignores both the index and the url unless a subclass overrides it.
     */
    @Override
    public void goBigImage(int index, String url) {

    }
}
