/*
 * Stand-in for the app's API server (UrlConstants.URL), which can't be had. It is not the real
 * server: it answers the calls the app makes (allelin.service.GoodsApi and
 * com.elrolor.ysdhlibrary.common.IYSDingHuoApi) from its own small data file, stubs/api-data.json,
 * read relative to the working directory (the project root when Maven runs).
 *
 * It listens on a free loopback port (127.0.0.1, port 0); the app reaches it only through its own
 * saved base-URL setting ("ysdh_base_url"). Every answer is the app's ElroLorResult envelope
 * {"success":..,"message":..,"data":..}; a request without the "yunshltoken" header gets HTTP 401.
 * The WeChat H5 pay URLs it builds point back at itself: it is a billing stand-in, nothing is ever
 * paid.
 */
package com.elrolor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The data file, relative to the working directory. */
    private static final String DATA_FILE = "stubs/api-data.json";
    /** Goods per page when the app sends no pageSize. */
    private static final int GOODS_PAGE_SIZE = 20;
    /** Orders answered when the app sends no pageSize. */
    private static final int ORDER_PAGE_SIZE = 30;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(Data data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Daemon threads, so a forgotten server does not keep a test run alive.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Loads the data file and starts the server on a free loopback port.
     */
    public static ApiServer start() {
        try {
            Path file = Paths.get(DATA_FILE);
            if (!Files.isRegularFile(file)) {
                throw new IOException("API data file not found: " + file.toAbsolutePath() + " (run from the project root)");
            }
            String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            Data data = new Gson().fromJson(json, Data.class);
            ApiServer apiServer = new ApiServer(data);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The base address, e.g. "http://127.0.0.1:41234" (no trailing slash).
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer apiServer = start();
        System.out.println("API server stand-in listening at " + apiServer.getUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            // The pay page is opened by a browser, not by the app's API client: no token needed.
            if (path.equals("/wxpay/h5")) {
                sendPayPage(exchange, query);
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("yunshltoken");
            if (token == null || token.trim().isEmpty()) {
                send(exchange, 401, Result.fail("未登录或登录已失效"));
                return;
            }

            Result result;
            try {
                switch (path) {
                    case "/goods/list":
                        result = goodsList(query);
                        break;
                    case "/goods/types":
                        result = Result.ok(data.types);
                        break;
                    case "/goods/brands":
                        result = Result.ok(data.brands);
                        break;
                    case "/goods/styles":
                        result = Result.ok(data.styles);
                        break;
                    case "/order/sale/list":
                        result = saleOrderList(query);
                        break;
                    case "/pay/weixin/h5":
                        result = orderPayUrl(query);
                        break;
                    case "/pay/weixin/h5/group":
                        result = groupPayUrl(query);
                        break;
                    default:
                        send(exchange, 404, Result.fail("接口不存在: " + path));
                        return;
                }
            } catch (IllegalArgumentException e) {
                // A missing or malformed parameter is the server's own failure, not an HTTP error.
                result = Result.fail(e.getMessage());
            }
            send(exchange, 200, result);
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- goods

    /**
     * One page of goods (page from 1), filtered by brandId, typeId and styleId where given and not
     * 0. Answers {"datas":[...],"totalSize":n}, totalSize counting every matching goods.
     */
    private Result goodsList(Map<String, String> query) {
        int page = (int) longParam(query, "page", 1);
        int pageSize = (int) longParam(query, "pageSize", GOODS_PAGE_SIZE);
        if (page < 1 || pageSize < 1) {
            throw new IllegalArgumentException("参数错误: page/pageSize");
        }
        long brandId = longParam(query, "brandId", 0);
        long typeId = longParam(query, "typeId", 0);
        long styleId = longParam(query, "styleId", 0);

        List<GoodsRow> matched = new ArrayList<>();
        for (Goods goods : data.goods) {
            if ((brandId == 0 || goods.brandId == brandId)
                    && (typeId == 0 || goods.typeId == typeId)
                    && (styleId == 0 || goods.styleId == styleId)) {
                matched.add(new GoodsRow(goods, name(data.types, goods.typeId), name(data.brands, goods.brandId), name(data.styles, goods.styleId)));
            }
        }
        GoodsPage result = new GoodsPage();
        result.totalSize = matched.size();
        result.datas = slice(matched, (page - 1) * pageSize, pageSize);
        return Result.ok(result);
    }

    // ---------------------------------------------------------------- orders

    /**
     * The sale orders, newest first, at most pageSize of them. Filters, each only when given:
     * orderType (0 = all; 1 待付款, 2 待发货, 3 待收货, 4 已完成), keyword (in the order code,
     * buyer name or shop name), begin and end ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", both
     * inclusive), buyerId, shopId and owner. Answers {"orders":[...],"total":n}, total counting
     * every matching order.
     */
    private Result saleOrderList(Map<String, String> query) {
        long orderType = longParam(query, "orderType", 0);
        int pageSize = (int) longParam(query, "pageSize", ORDER_PAGE_SIZE);
        String keyword = query.get("keyword");
        String begin = query.get("begin");
        String end = query.get("end");
        String buyerId = query.get("buyerId");
        String shopId = query.get("shopId");
        long owner = longParam(query, "owner", 0);
        if (pageSize < 1) {
            throw new IllegalArgumentException("参数错误: pageSize");
        }

        List<Order> matched = new ArrayList<>();
        for (Order order : data.orders) {
            if (orderType != 0 && order.orderType != orderType) continue;
            if (keyword != null && !contains(order.code, keyword) && !contains(order.buyerName, keyword)
                    && !contains(order.shopName, keyword)) continue;
            // A date-only bound is compared with the date part of the order's time.
            if (begin != null && prefix(order.createTime, begin.length()).compareTo(begin) < 0) continue;
            if (end != null && prefix(order.createTime, end.length()).compareTo(end) > 0) continue;
            if (buyerId != null && !buyerId.equals(order.buyerId)) continue;
            if (shopId != null && !shopId.equals(order.shopId)) continue;
            if (owner != 0 && order.owner != owner) continue;
            matched.add(order);
        }
        Collections.sort(matched, Comparator.comparing((Order o) -> o.createTime).reversed());

        OrderList result = new OrderList();
        result.total = matched.size();
        result.orders = slice(matched, 0, pageSize);
        return Result.ok(result);
    }

    // ---------------------------------------------------------------- WeChat H5 pay (stand-in)

    /**
     * The H5 pay URL of one order (orderId), returning to url when done.
     */
    private Result orderPayUrl(Map<String, String> query) {
        String orderId = required(query, "orderId");
        String url = required(query, "url");
        for (Order order : data.orders) {
            if (order.id.equals(orderId)) {
                return Result.ok(getUrl() + "/wxpay/h5?order_id=" + encode(orderId) + "&redirect_url=" + encode(url));
            }
        }
        return Result.fail("订单不存在: " + orderId);
    }

    /**
     * The H5 pay URL of a group of orders (groupId), returning to url when done.
     */
    private Result groupPayUrl(Map<String, String> query) {
        String groupId = required(query, "groupId");
        String url = required(query, "url");
        for (Order order : data.orders) {
            if (groupId.equals(order.groupId)) {
                return Result.ok(getUrl() + "/wxpay/h5?group_id=" + encode(groupId) + "&redirect_url=" + encode(url));
            }
        }
        return Result.fail("订单组不存在: " + groupId);
    }

    /**
     * What a pay URL opens: a plain page saying nothing is paid, with a link back to the app's
     * return URL.
     */
    private void sendPayPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = query.containsKey("group_id") ? "订单组 " + query.get("group_id") : "订单 " + query.get("order_id");
        String back = query.get("redirect_url");
        String html = "<html><head><meta charset=\"utf-8\"><title>微信支付(替身)</title></head><body>"
                + "<p>" + escapeHtml(id) + ": 支付替身页面, 不会发生任何支付。</p>"
                + (back == null ? "" : "<p><a href=\"" + escapeHtml(back) + "\">返回</a></p>")
                + "</body></html>";
        sendBytes(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private void send(HttpExchange exchange, int status, Result result) throws IOException {
        sendBytes(exchange, status, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The query parameters; an empty value counts as not given.
     */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty() && !value.isEmpty()) {
                query.put(key, value);
            }
        }
        return query;
    }

    private static long longParam(Map<String, String> query, String key, long defaultValue) {
        String value = query.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数错误: " + key + "=" + value);
        }
    }

    private static String required(Map<String, String> query, String key) {
        String value = query.get(key);
        if (value == null) {
            throw new IllegalArgumentException("缺少参数: " + key);
        }
        return value;
    }

    private static <T> List<T> slice(List<T> list, int from, int count) {
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    private static String name(List<Field> fields, long id) {
        for (Field field : fields) {
            if (field.id == id) {
                return field.name;
            }
        }
        return null;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    private static String prefix(String text, int length) {
        return text.length() <= length ? text : text.substring(0, length);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- data and answers

    /** The data file. */
    private static class Data {
        List<Field> types;
        List<Field> brands;
        List<Field> styles;
        List<Goods> goods;
        List<Order> orders;
    }

    /** A type, brand or style: the app's TypeBean, BrandBean, StyleBean. */
    private static class Field {
        long id;
        String name;
    }

    /** Goods as stored, by field ids. */
    private static class Goods {
        long id;
        String name;
        String code;
        String qCode;
        long typeId;
        long brandId;
        long styleId;
    }

    /** Goods as answered: the app's SimpleGoodsBean. */
    private static class GoodsRow {
        long id;
        String name;
        String code;
        String qCode;
        String typeName;
        String brandName;
        String styleName;

        GoodsRow(Goods goods, String typeName, String brandName, String styleName) {
            this.id = goods.id;
            this.name = goods.name;
            this.code = goods.code;
            this.qCode = goods.qCode;
            this.typeName = typeName;
            this.brandName = brandName;
            this.styleName = styleName;
        }
    }

    /** The app's PageDataBean. */
    private static class GoodsPage {
        List<GoodsRow> datas;
        int totalSize;
    }

    /** A sale order, stored and answered alike: the app's GetOrderListResult.SaleOrder. */
    private static class Order {
        String id;
        String code;
        String groupId;
        int orderType;
        String buyerId;
        String buyerName;
        String shopId;
        String shopName;
        long owner;
        String createTime;
        double amount;
    }

    /** The app's GetOrderListResult. */
    private static class OrderList {
        List<Order> orders;
        int total;
    }

    /** The app's ElroLorResult envelope. */
    private static class Result {
        boolean success;
        String message;
        Object data;

        static Result ok(Object data) {
            Result result = new Result();
            result.success = true;
            result.message = "成功";
            result.data = data;
            return result;
        }

        static Result fail(String message) {
            Result result = new Result();
            result.success = false;
            result.message = message;
            return result;
        }
    }
}
