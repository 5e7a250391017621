/*
 * Holds process-wide Retrofit setup: three lazily built Retrofit instances over two OkHttp
 * clients, a cache of generated API proxies, and the fan-out of request status events. The main
 * and aio instances share okHttpClient, whose TokenInterceptor adds headers, logs, and reports
 * start, complete and error; the check instance uses a client with no interceptor. getApi,
 * getAioCheckApi and getAioApi return cached proxies, keyed by class name with a prefix per base
 * URL. setRetrofitNull rebuilds the main instance for a new base URL and empties the cache.
 * addOnRequestStatusListener installs one bridge listener on the TokenInterceptor that forwards
 * each event to every registered ReqStatusListener.
 */
package com.elrolor.hdbaselibrary.retrofit;

import android.os.Handler;

import com.elrolor.hdbaselibrary.common.UrlConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("all")
public class Network {
    private final static String TAG = "Network";

    /**
     * Proxy cache keyed "name", "check:name" or "aio:name"; setRetrofitNull clears every entry,
     * including the prefixed ones.
     */
    private static Map<String, Object> mApiMap = new HashMap<>();

    /**
     * Each is built on first use inside a synchronized getter and then reused until
     * setRetrofitNull replaces the main one.
     */
    private static Retrofit retrofit, retrofit_check, retrofit_aio;
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
    /**
     * A copy-on-write list lets the bridge iterate while other threads add or remove listeners
     * without ConcurrentModificationException; it is null while no listener is registered.
     */
    private static List<ReqStatusListener> reqStatusListeners;
    /**
     * The single bridge handed to the TokenInterceptor; created on the first add and nulled when
     * the last listener is removed.
     */
    private static TokenInterceptor.RequestStatusListener requestStatusListener;//请求状态监听

    private static Handler handler = new Handler() {
    };
    /**
     * All timeouts are 15 s; this is the only client carrying TokenInterceptor, so only getApi and
     * getAioApi calls get token headers, logging and status events.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new TokenInterceptor())
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .writeTimeout(15000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * No interceptors: requests through getAioCheckApi carry no token headers and raise no status
     * events.
     */
    private static OkHttpClient okHttpClient_Check = new OkHttpClient.Builder()
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .writeTimeout(15000, TimeUnit.MILLISECONDS)
            .build();

    private static synchronized Retrofit getRetrofit(){
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(UrlConstants.URL)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
        }
        return retrofit;
    }
    /**
     * Builds its own converter and call adapter factory instances instead of the shared static
     * ones.
     */
    private static synchronized Retrofit getAioCheckRetrofit(){
        if (retrofit_check == null) {
            retrofit_check = new Retrofit.Builder()
                    .client(okHttpClient_Check)
                    .baseUrl(UrlConstants.AIO_APP_CHECK_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit_check;
    }
    /**
     * 爱哦版本切换URL
     */
    private static synchronized Retrofit getAioRetrofit(){
        if (retrofit_aio == null) {
            retrofit_aio = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(UrlConstants.AIO_URL)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .build();
        }
        return retrofit_aio;
    }


    /**
     * 删除请求状态回调监听
     *
     * @param listener
     */
    public static void removeOnRequestStatusListener(ReqStatusListener listener) {
        if (reqStatusListeners != null) {
            reqStatusListeners.remove(listener);
            if (reqStatusListeners.size() == 0) {
                reqStatusListeners = null;
                requestStatusListener = null;
            }
        }
    }

    /**
     * 网络请求状态、网络出错监听
     *
     * @param listener
     */
    public static void addOnRequestStatusListener(final ReqStatusListener listener) {
        // If the client has no interceptors, the listener is not registered at all.
        List<Interceptor> interceptors = okHttpClient.interceptors();
        if (interceptors == null || interceptors.size() <= 0)
            return;

        if (reqStatusListeners == null)
            reqStatusListeners = new CopyOnWriteArrayList<>();
        // Adding the same listener twice stores it twice, so it receives each event twice; one
        // remove call drops only one occurrence.
        reqStatusListeners.add(listener);

        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof TokenInterceptor) {
                if (requestStatusListener == null) {
                    requestStatusListener = new TokenInterceptor.RequestStatusListener() {
                        @Override
                        public void onStart(String url) {
                            // The static field is read once into a local, so a concurrent removal
                            // that nulls it cannot cause a NullPointerException mid-loop.
                            List<ReqStatusListener> listeners = reqStatusListeners;
                            if (listeners == null || listeners.size() <= 0)
                                return;
                            for (ReqStatusListener listener : listeners) {
                                listener.onStart(url);
                            }
                        }

                        @Override
                        public void onComplete(String url) {
                            List<ReqStatusListener> listeners = reqStatusListeners;
                            if (listeners == null || listeners.size() <= 0)
                                return;
                            for (ReqStatusListener listener : listeners) {
                                listener.onComplete(url);
                            }
                        }

                        @Override
                        public void onError(String url) {
                            List<ReqStatusListener> listeners = reqStatusListeners;
                            if (listeners == null || listeners.size() <= 0)
                                return;
                            for (ReqStatusListener listener : listeners) {
                                listener.onError(url);
                            }
                        }
                    };
                }
                ((TokenInterceptor) interceptor).setListener(requestStatusListener);
            }
        }
    }

    public interface ReqStatusListener {
        void onStart(String url);

        void onComplete(String url);

        void onError(String url);
    }

    /**
     * Synchronized on the Network class, so the cache lookup, the lazy Retrofit build and the
     * insert happen as one step across threads.
     */
    public static synchronized  <T> T getApi(Class<T> clz){
        if (mApiMap == null)
            mApiMap = new HashMap<>();

        // The cache is keyed by class name; getAioCheckApi and getAioApi prefix their keys, so each
        // base URL keeps its own instance.
        Object value = mApiMap.get(clz.getName());
        if (value == null) {
            value = getRetrofit().create(clz);
            mApiMap.put(clz.getName(), getRetrofit().create(clz));
        }

        return (T) value;
    }

    public static synchronized  <T> T getAioCheckApi(Class<T> clz){
        if (mApiMap == null)
            mApiMap = new HashMap<>();

        Object value = mApiMap.get("check:" + clz.getName());
        if (value == null) {
            value = getAioCheckRetrofit().create(clz);
            mApiMap.put("check:" + clz.getName(), getAioCheckRetrofit().create(clz));
        }

        return (T) value;
    }


    /**
     * 爱哦版本
     */

    public static synchronized  <T> T getAioApi(Class<T> clz){
        if (mApiMap == null)
            mApiMap = new HashMap<>();

        Object value = mApiMap.get("aio:" + clz.getName());
        if (value == null) {
            value = getAioRetrofit().create(clz);
            mApiMap.put("aio:" + clz.getName(), getAioRetrofit().create(clz));
        }
        return (T) value;
    }

    /**
     * 切换BaseURL
     */

    public static synchronized void setRetrofitNull(String baseUrl){
        Network.retrofit=new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl+"/")
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build();
        if (mApiMap!=null){
            mApiMap.clear();
        }
    }
}
