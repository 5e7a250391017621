/*
 * Tests Network, the Retrofit client factory, through OrderService's pay-URL call against the
 * local ApiServer or a short-lived HttpServer. The cases cover the headers sent, the
 * status-listener events around each request, the token check made before sending, per-base-URL
 * service caching, and failure on an unreachable host. events is a CopyOnWriteArrayList because
 * listener callbacks can arrive on the network thread. restore points the base URL back at server,
 * which undoes each test's switch.
 */
package com.elrolor.hdbaselibrary.retrofit;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.provider.order.OrderService;
import com.elrolor.ysdinghuo.AppTestBase;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.http.GET;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends AppTestBase {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Network.ReqStatusListener listener = new Network.ReqStatusListener() {
        public void onStart(String url) {
            events.add("start");
        }

        public void onComplete(String url) {
            events.add("complete");
        }

        public void onError(String url) {
            events.add("error");
        }
    };

    @Before
    public void listen() {
        // Listeners are registered through static methods, so this one is added before each test
        // and removed after it, to keep them from piling up.
        Network.addOnRequestStatusListener(listener);
    }

    @After
    public void restore() throws Exception {
        Network.removeOnRequestStatusListener(listener);
        use(server.getUrl());
    }

    /** Switches the base URL as the app does. */
    private static void use(String url) throws IllegalAccessException {
        UrlConstants.replace(url);
        Network.setRetrofitNull(url);
    }

    private static void login(String token) {
        // Replaces the token in USER_MANAGER; that JSON's token is "t1", so login("t1") leaves it
        // unchanged.
        UserInfoUtil.saveUserInfo(new Gson().fromJson(USER_MANAGER.replace("t1", token), UserInfoBean.class));
    }

    /**
     * A JWT-shaped token whose payload holds only exp, in seconds, and whose signature segment is
     * fixed; the tests rely on the client reading exp from it.
     */
    private static String jwt(long exp) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        return b.encodeToString("{\"alg\":\"HS256\"}".getBytes()) + "." + b.encodeToString(("{\"exp\":" + exp + "}").getBytes()) + ".c2ln";
    }

    /** Asks for order 2001's pay URL; the success data or "code msg". */
    private String request() throws InterruptedException {
        final String[] answer = new String[1];
        YSSDK.getService(OrderService.class).bulidWeiXinH5PayParams("2001", new YRequestCallback<String>() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

            public void onFailed(int code, String msg) {
                answer[0] = code + " " + msg;
            }

            public void onException(Throwable ex) {
                answer[0] = String.valueOf(ex);
            }
        });
        // Polls for up to 250 rounds of 20 ms, about 5 s, running the main looper each round so
        // callbacks posted there are delivered; the result is null if none arrived.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            idleFor(20);
        }
        return answer[0];
    }

    @Test
    public void requestCarriesTheSavedTokenAndReportsItsStatus() throws Exception {
        final Map<String, String> headers = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port.
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", exchange -> {
            // The "" + prefix turns a missing header into the text "null", because
            // ConcurrentHashMap rejects null values.
            headers.put("token", "" + exchange.getRequestHeaders().getFirst("yunshltoken"));
            headers.put("version", "" + exchange.getRequestHeaders().getFirst("app_version"));
            byte[] body = "{\"success\":true,\"data\":\"paid\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        capture.start();
        try {
            login("t1");
            use("http://127.0.0.1:" + capture.getAddress().getPort());
            assertEquals("paid", request());
            assertEquals("t1", headers.get("token"));
            assertEquals("Android_1.0.0", headers.get("version"));
            // A successful request fires start and then complete, and nothing else.
            assertEquals(Arrays.asList("start", "complete"), events);
        } finally {
            capture.stop(0);
        }
    }

    @Test
    public void noUserGets401AndAnExpiredTokenStopsBeforeSending() throws Exception {
        // With no saved user the server answers 401, which arrives as code 1 with the message
        // "401"; both start and error fire.
        assertEquals("1 401", request());
        assertEquals(Arrays.asList("start", "error"), events);

        login(jwt(System.currentTimeMillis() / 1000 - 60));
        events.clear();
        // A token that expired 60 s ago stops the request before it is sent: only error fires,
        // with code 1.
        assertEquals("1 您还没有登录，暂不能操作", request());
        assertEquals(Arrays.asList("error"), events);

        login(jwt(System.currentTimeMillis() / 1000 + 3600));
        // An unexpired token goes through, and the default server replies with the pay URL.
        assertTrue(request().startsWith(server.getUrl() + "/wxpay/h5?order_id=2001"));
    }

    @Test
    public void listenerAddedWhileARequestIsInFlightLeavesItWhole() throws Exception {
        // The latches order the threads: onStart signals started and then blocks until the other
        // thread has added listener, so the add happens during dispatch. The request must still
        // finish with its URL.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        Network.ReqStatusListener waiting = new Network.ReqStatusListener() {
            public void onStart(String url) {
                started.countDown();
                try {
                    // Each wait is capped at 5 s, so a missing signal cannot hang the test.
                    added.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            public void onComplete(String url) {
            }

            public void onError(String url) {
            }
        };
        Network.addOnRequestStatusListener(waiting);
        // The screen adds its listener on the main thread while the request waits on its own
        new Thread(() -> {
            try {
                started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            Network.addOnRequestStatusListener(listener);
            added.countDown();
        }).start();
        login(jwt(System.currentTimeMillis() / 1000 + 3600));
        try {
            assertTrue(request().startsWith(server.getUrl() + "/wxpay/h5?order_id=2001"));
        } finally {
            Network.removeOnRequestStatusListener(waiting);
            Network.removeOnRequestStatusListener(listener);
        }
    }

    interface Ping {
        @GET("ping")
        Call<ResponseBody> ping();
    }

    interface Pong {
        @GET("pong")
        Call<ResponseBody> pong();
    }

    @Test
    public void eachBaseUrlKeepsItsOwnServices() {
        // getApi, getAioCheckApi and getAioApi each return services bound to their own host.
        // Building Ping and Pong on one of them leaves getApi's Ping unchanged, so services are
        // kept per base URL.
        assertEquals("127.0.0.1", Network.getApi(Ping.class).ping().request().url().host());
        assertEquals("check.orderhost.example", Network.getAioCheckApi(Ping.class).ping().request().url().host());
        assertEquals("pc.orderhost.example", Network.getAioApi(Ping.class).ping().request().url().host());
        assertEquals("pc.orderhost.example", Network.getAioApi(Pong.class).pong().request().url().host());
        assertEquals("127.0.0.1", Network.getApi(Ping.class).ping().request().url().host());
    }

    @Test
    public void unreachableServerFailsAndTheSwitchedUrlIsKept() throws Exception {
        // Binding port 0 and closing the socket straight away yields a local port with nothing
        // listening on it.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        login("t1");
        use(url);
        // A failed connection is reported as code 2, and the switched URL stays saved under
        // ysdh_base_url.
        assertEquals("2 连接服务器失败!", request());
        assertEquals(Arrays.asList("start", "error"), events);
        assertEquals(url, ShareDataManager.getInstance().getPara("ysdh_base_url"));
    }
}
