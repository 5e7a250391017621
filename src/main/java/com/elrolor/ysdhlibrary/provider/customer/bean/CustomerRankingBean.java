package com.elrolor.ysdhlibrary.provider.customer.bean;

/**
 * A customer as the page gets it from loadClient.
 */
public class CustomerRankingBean {
    public long id_;
    public String name_;
    public String amount_;
}
