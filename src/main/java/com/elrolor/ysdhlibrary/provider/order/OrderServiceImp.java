/*
 * Implements the order operations by calling IYSDingHuoApi through Network on an IO thread and
 * delivering results on the Android main thread. The list query first normalizes its owner, buyer
 * and shop filters. The two payment methods build a buyer web page URL from the given id and send
 * that id with it. All three calls unwrap ElroLorResult the same way: success passes data to
 * onSuccess, a server failure passes code 0 and the message to onFailed, and thrown errors go to
 * ElroLorAction. The result handlers skip the callback when it is null.
 */
package com.elrolor.ysdhlibrary.provider.order;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.common.IYSDingHuoApi;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;
import com.elrolor.yunshllibrary.utils.TextUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderServiceImp implements OrderService {
    @Override
    public void getSaleOrderList(int orderType, boolean isShop, String begin, String end, String buyer_id, String shop_id, String keyword, final YRequestCallback<GetOrderListResult> callback) {

        // The current user's id becomes the owner filter only for shop queries; a user id of 0
        // leaves owner null even when isShop is true.
        long user_id_ = YSSDK.getService(OAuthService.class).getUserId();
        Long owner = null;
        if (isShop && user_id_ != 0){
            owner = user_id_;
        }
        // "0" means no filter
        String buyerId = null;
        // A value that fails isNotEmpty stays null, as does "0"; for example buyer_id "0" gives
        // null and "12" gives "12".
        if (TextUtil.isNotEmpty(buyer_id)){
            if (TextUtil.equals(buyer_id, "0")){
                buyerId=null;
            }else {
                buyerId = buyer_id;
            }
        }
        // Same normalization as buyerId: shop_id "0" or empty yields null, and any other value
        // passes through unchanged.
        String shopId = null;
        if (TextUtil.isNotEmpty(shop_id)){
            if (TextUtil.equals(shop_id, "0")){

                shopId=null;
            }else {

                shopId = shop_id;
            }
        }


        // The 30 is a fixed argument placed between orderType and keyword, while begin and end are
        // forwarded unchanged. Subscribing here starts the request at once, and this method
        // returns before any callback fires.
        Network.getApi(IYSDingHuoApi.class).getSaleOrderList(orderType, 30, keyword, begin, end,  buyerId, shopId, owner)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ElroLorResult<GetOrderListResult>>() {
            @Override
            public void call(ElroLorResult<GetOrderListResult> result) {
                // A server-side failure is reported as code 0 with the server message. Thrown
                // errors go to the ElroLorAction error handler instead.
                if (result.isSuccess()){
                    if (callback!=null){
                        callback.onSuccess(result.data);
                    }
                }else {
                    if (callback != null) {
                        callback.onFailed(0, result.message);
                    }
                }
            }
        }, new ElroLorAction(callback));

    }

    @Override
    public void bulidWeiXinH5PayParams(String order_id, final YRequestCallback<String> callback) {
        // For example, order_id "123" gives WebURLBuyer + "/OrderDetail?order_=123", and the id is
        // also sent as its own argument.
        String url = UrlConstants.WebURLBuyer + "/OrderDetail?order_="+order_id;
        Network.getApi(IYSDingHuoApi.class).weixinH5Api(order_id,url)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ElroLorResult<String>>() {
                        @Override
                        public void call(ElroLorResult<String> result) {
                            if (result.isSuccess()) {
                                if (callback!=null){
                                    callback.onSuccess(result.data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(0, result.message);
                                }
                            }
                        }
                    }, new ElroLorAction(callback));
    }

    @Override
    public void bulidWeiXinH5GroupPayParams(String group_id, final YRequestCallback<String> callback) {
        // Same flow as bulidWeiXinH5PayParams but for a group; for example group_id "7" yields
        // WebURLBuyer + "/GroupDetail?id=7", and on success the result's data string goes to
        // onSuccess.
        String url = UrlConstants.WebURLBuyer + "/GroupDetail?id="+group_id;
        Network.getApi(IYSDingHuoApi.class).groupWeixinH5Api(group_id,url)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ElroLorResult<String>>() {
                    @Override
                    public void call(ElroLorResult<String> result) {
                        if (result.isSuccess()) {
                            if (callback!=null){
                                callback.onSuccess(result.data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(0, result.message);
                            }
                        }
                    }
                }, new ElroLorAction(callback));
    }

}
