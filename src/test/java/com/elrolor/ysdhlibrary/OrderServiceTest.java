/*
 * Tests OrderService's sale-order list filters and its H5 pay-URL building against ApiServer's
 * data, logged in as USER_MANAGER before each test. Answer records a callback's outcome and the
 * thread it arrived on; await pumps the main looper until a result is in and asserts it arrived on
 * the main thread.
 */
package com.elrolor.ysdhlibrary;

import android.os.Looper;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdhlibrary.provider.order.bean.GetOrderListResult;
import com.elrolor.ysdinghuo.AppTestBase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderServiceTest extends AppTestBase {
    private final OrderService orders = YSSDK.getService(OrderService.class);

    @Before
    public void login() {
        UserInfoUtil.saveUserInfo(new Gson().fromJson(USER_MANAGER, UserInfoBean.class));
    }

    /**
     * Exactly one of data or failed is set, depending on the callback that ran.
     */
    private static class Answer<T> implements YRequestCallback<T> {
        T data;
        String failed;
        boolean done, onMain;

        public void onSuccess(T result) {
            data = result;
            finish();
        }

        public void onFailed(int code, String msg) {
            failed = code + " " + msg;
            finish();
        }

        public void onException(Throwable ex) {
            failed = String.valueOf(ex);
            finish();
        }

        private void finish() {
            // Records the delivering thread; await requires the main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            // Up to 250 rounds of 20 ms, about 5 s; if no callback has arrived by then, the
            // assertion fails.
            for (int i = 0; i < 250 && !done; i++) {
                idleFor(20);
            }
            assertTrue(done && onMain);
            return this;
        }
    }

    /** Ids of the stand-in's orders (stubs/api-data.json) the query returns, newest first. */
    private List<String> ids(boolean isShop, String buyer, String shop, String keyword) throws InterruptedException {
        Answer<GetOrderListResult> answer = new Answer<>();
        orders.getSaleOrderList(0, isShop, null, null, buyer, shop, keyword, answer);
        GetOrderListResult result = answer.await().data;
        List<String> ids = new ArrayList<>();
        for (GetOrderListResult.SaleOrder order : result.getOrders()) {
            ids.add(order.getId());
        }
        // The total must equal the number of orders returned, so page 0 holds every match.
        assertEquals(result.getTotal(), ids.size());
        return ids;
    }

    @Test
    public void saleOrderListReturnsTheMatchingOrders() throws Exception {
        // 王家百货 buys in shops 11, 12 and 13; only 2006 is in shop 11
        assertEquals(Arrays.asList("2006"), ids(false, "0", "11", "王家"));
    }

    @Test
    public void zeroOrEmptyIdsMeanNoFilterAndShopQueriesAreTheUsersOwn() throws Exception {
        // A buyer of "0" and a shop of "" both mean no filter, so all 8 orders are returned.
        assertEquals(8, ids(false, "0", "", null).size());
        // Buyer 502 with shop "0" leaves two orders, newest first.
        assertEquals(Arrays.asList("2005", "2003"), ids(false, "502", "0", null));
        // user 7 owns 2001, 2003, 2006
        assertEquals(Arrays.asList("2006", "2003", "2001"), ids(true, null, null, null));
        // A user saved with only a token and no user id gets all 8 orders back from the shop
        // query.
        UserInfoUtil.saveUserInfo(new Gson().fromJson("{\"token\":\"t9\"}", UserInfoBean.class));
        assertEquals(8, ids(true, null, null, null).size());
    }

    @Test
    public void payUrlsForAnOrderAndAGroupAndUnknownOrderFails() throws Exception {
        Answer<String> one = new Answer<>();
        orders.bulidWeiXinH5PayParams("2001", one);
        // The expected URL is the server base, then /wxpay/h5 with the order id and a URL-encoded
        // redirect_url pointing to the buyer web page for that order.
        String back = URLEncoder.encode(UrlConstants.WebURLBuyer + "/OrderDetail?order_=2001", "UTF-8");
        assertEquals(server.getUrl() + "/wxpay/h5?order_id=2001&redirect_url=" + back, one.await().data);

        Answer<String> group = new Answer<>();
        orders.bulidWeiXinH5GroupPayParams("G240301A", group);
        back = URLEncoder.encode(UrlConstants.WebURLBuyer + "/GroupDetail?id=G240301A", "UTF-8");
        assertEquals(server.getUrl() + "/wxpay/h5?group_id=G240301A&redirect_url=" + back, group.await().data);

        Answer<String> unknown = new Answer<>();
        orders.bulidWeiXinH5PayParams("9999", unknown);
        // An unknown id fails with code 0 and a message that names the id.
        assertEquals("0 订单不存在: 9999", unknown.await().failed);
    }
}
