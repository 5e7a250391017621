package com.elrolor.ysdhlibrary.provider.order.bean;

import java.util.List;

/**
 * The sale orders as the server answers them: {"orders":[...],"total":n}. total counts every
 * order matching the filters, orders holds at most the page size asked for.
 */
public class GetOrderListResult {
    private List<SaleOrder> orders;
    private int total;

    public List<SaleOrder> getOrders() {
        return orders;
    }

    public int getTotal() {
        return total;
    }

    /**
     * One sale order. groupId is shared by the orders paid together (empty when none);
     * createTime is "yyyy-MM-dd HH:mm:ss".
     */
    public static class SaleOrder {
        private String id;
        private String code;
        private String groupId;
        private int orderType;
        private String buyerId;
        private String buyerName;
        private String shopId;
        private String shopName;
        private long owner;
        private String createTime;
        private double amount;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getOrderType() {
            return orderType;
        }

        public String getBuyerId() {
            return buyerId;
        }

        public String getBuyerName() {
            return buyerName;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public long getOwner() {
            return owner;
        }

        public String getCreateTime() {
            return createTime;
        }

        public double getAmount() {
            return amount;
        }
    }
}
