package com.elrolor.ysdhlibrary.common;

import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The API server's order calls (relative to UrlConstants.URL). Every answer comes in the
 * ElroLorResult envelope. A null parameter is left out of the query, which the server takes as
 * "no filter".
 */
public interface IYSDingHuoApi {

    /**
     * Sale orders, newest first, at most pageSize of them.
     *
     * @param orderType 0 for all, otherwise the order type (1 待付款, 2 待发货, 3 待收货, 4 已完成)
     * @param keyword   matched in the order code, buyer name or shop name
     * @param begin     first day, "yyyy-MM-dd" (or with a time), inclusive
     * @param end       last day, "yyyy-MM-dd" (or with a time), inclusive
     * @param owner     the user id owning the orders (shop queries)
     */
    @GET("order/sale/list")
    Observable<ElroLorResult<GetOrderListResult>> getSaleOrderList(@Query("orderType") int orderType,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("keyword") String keyword,
                                                                   @Query("begin") String begin,
                                                                   @Query("end") String end,
                                                                   @Query("buyerId") String buyerId,
                                                                   @Query("shopId") String shopId,
                                                                   @Query("owner") Long owner);

    /**
     * The WeChat H5 pay URL of one order; url is where the pay page returns to. An unknown order
     * fails with the server's message.
     */
    @GET("pay/weixin/h5")
    Observable<ElroLorResult<String>> weixinH5Api(@Query("orderId") String orderId, @Query("url") String url);

    /**
     * The WeChat H5 pay URL of a group of orders; url is where the pay page returns to.
     */
    @GET("pay/weixin/h5/group")
    Observable<ElroLorResult<String>> groupWeixinH5Api(@Query("groupId") String groupId, @Query("url") String url);
}
