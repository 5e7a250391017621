/*
 * Declares asynchronous order operations: fetching a filtered sale order list, and building WeiXin
 * H5 payment parameters for a single order or a group. Each operation reports through a
 * YRequestCallback.
 */
package com.elrolor.ysdhlibrary.provider.order;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

public interface OrderService {

    void getSaleOrderList(int orderType, boolean isShop, String begin, String end, String buyer_id, String shop_id, String keyword, YRequestCallback<GetOrderListResult> callback);

    void bulidWeiXinH5PayParams(String order, YRequestCallback<String> yRequestCallback);

    void bulidWeiXinH5GroupPayParams(String group, YRequestCallback<String> yRequestCallback);
}
