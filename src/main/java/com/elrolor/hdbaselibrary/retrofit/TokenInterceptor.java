/*
 * OkHttp interceptor that adds version and token headers, logs each request and response, turns
 * socket failures and HTTP 401 into NetworkException, and reports start, complete and error events
 * to an optional listener. intercept first asks ToKenUtil whether the URL may be sent, then logs
 * the parameters, proceeds, times the call, and checks for 401. It then reads the body for logging
 * and returns a rebuilt response. Network sets the listener through setListener; while it is null,
 * no events are reported.
 */
package com.elrolor.hdbaselibrary.retrofit;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.common.callback.NetworkException;
import com.elrolor.yunshllibrary.utils.DevicesUtil;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * TokenInterceptor
 * <p>
 * Token过滤器
 */

@SuppressWarnings ("all")
class TokenInterceptor implements Interceptor {

    // One listener only; each setListener call replaces the previous one.
    private RequestStatusListener listener;

    interface RequestStatusListener {
        void onStart(String url);

        void onComplete(String url);

        void onError(String url);
    }

    private static void sendTokenInvalid(Response res) throws IOException {
        String code = res.header("code");
        TextUtil.equals(code, "3");
    }

    // Bytes are turned into text with the platform default charset, and the rebuilt body carries
    // no media type.
    private static ResponseBody printResponse(Response response) throws IOException {
        String info;

        try {
            // A response body can be read only once. It is read fully into memory for logging and
            // then rebuilt below. An IOException goes on to the caller; on OutOfMemoryError the
            // original body is returned.
            info = new String(response.body().bytes());

            LogUtils.w(info);
            return ResponseBody.create(null, info);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return response.body();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = this.getRequest(chain);

        long t1 = System.nanoTime();
        Response response = null;

        //  判断token 是否需要判断
        if(ToKenUtil.isRequestTimeout(request.url().toString())){
            if(listener!=null)
            {
                listener.onError(request.url().toString());
            }
            throw new NetworkException(1,"您还没有登录，暂不能操作");
        }

        printParams(chain, request);

        try {
            if (listener != null) {
                listener.onStart(request.url().toString());
            }

            // ConnectException must be caught before SocketException because it is a subclass, and
            // Java rejects the reverse order. The listed failures map to code 2 (connect failure,
            // connect timeout, unknown host) or 3 (read timeout, other socket error). Any other
            // IOException propagates as is, and the listener then gets no end event.
            response = chain.proceed(this.getRequest(chain));
        } catch (ConnectException e) {
            if (listener != null) {
                listener.onError(request.url().toString());
            }
            throw new NetworkException(2,"连接服务器失败!");
        }catch (ConnectTimeoutException e){
            if (listener != null) {
                listener.onError(request.url().toString());
            }
            throw new NetworkException(2,"请求服务器超时了!");
        }catch (SocketTimeoutException e){
            if (listener != null) {
                listener.onError(request.url().toString());
            }
            throw new NetworkException(3,"服务器响应超时了!");
        }catch (UnknownHostException e){
            if (listener != null) {
                listener.onError(request.url().toString());
            }
            throw new NetworkException(2,"无法连接到服务器!");
        }catch (SocketException e){
            if (listener != null) {
                listener.onError(request.url().toString());
            }
            throw new NetworkException(3,"连接服务器失败!");
        }

        long t2 = System.nanoTime();
        // nanoTime difference divided by 1e6 gives milliseconds; 12,345,678 ns prints as "12.3ms".
        LogUtils.w(TAG, String.format("Received response for %s in %.1fms", response.request().url(), (double) (t2 - t1) / 1e6d));

        //  返回服务端401 token失效
        if (response.code() == 401) {
            sendTokenInvalid(response);
            response.close();

            if (listener != null) {
                listener.onError(request.url().toString());
            }

            // 统一exception错误捕捉
            throw new NetworkException(1, "401");
        }

        if (listener != null) {
            listener.onComplete(request.url().toString());
        }

        // onComplete fires before the body is read. The returned response copies status, headers,
        // message, protocol and send time, pairs them with the request built here, and uses the
        // logged body.
        return createResponseBody(request, response, printResponse(response));
    }

    private final static String TAG = "OkHttpManager";

    // With no token, only app_version is added; with one, yunshltoken and token_type "APP" are
    // also added. addHeader appends, so a header already present gets a second value.
    private Request getRequest(Chain chain) {
        String token = ToKenUtil.getToken();

        if (TextUtil.isEmpty(token)) {
            return chain.request().newBuilder().addHeader("app_version", "Android_" + DevicesUtil.getVersion(YSContext.getLibrary().getContext())).build();
        }

        return chain.request().newBuilder()
                .addHeader("yunshltoken", token)
                .addHeader("token_type","APP")
                .addHeader("app_version", "Android_" + DevicesUtil.getVersion(YSContext.getLibrary().getContext()))
                .build();
    }

    private Response createResponseBody(Request request, Response response, ResponseBody responseBody) {
        return new Response
                .Builder()
                .body(responseBody)
                .code(response.code())
                .headers(response.headers())
                .message(response.message())
                .request(request)
                .protocol(response.protocol())
                .sentRequestAtMillis(response.sentRequestAtMillis())
                .build();

    }

    // Only form bodies are logged field by field; any other body type fails the cast, and the
    // ClassCastException is caught and logged as one line.
    private void printParams(Chain chain, Request request) {
        // Mask the token so it does not end up in the log
        Headers headers = request.header("yunshltoken") == null ? request.headers()
                : request.headers().newBuilder().set("yunshltoken", "***").build();
        LogUtils.w(TAG, String.format("Sending request %s on %s%n%s", request.url(), chain.connection(), headers));

        try {
            FormBody body = (FormBody) request.body();
            if (body != null) {
                int size = body.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        LogUtils.w(TAG, "===  key: " + body.name(i) + ",value: " + body.value(i) + "   ===");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "OkHttpManager Exception msg=" + e.getMessage());
        }
    }

    // Called by Network.addOnRequestStatusListener each time a listener is added.
    void setListener(RequestStatusListener listener) {
        this.listener = listener;
    }
}
