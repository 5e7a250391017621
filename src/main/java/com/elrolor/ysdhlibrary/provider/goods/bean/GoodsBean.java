package com.elrolor.ysdhlibrary.provider.goods.bean;

/**
 * A goods item as the page and the app pass it to each other.
 */
public class GoodsBean {
    public long id_;
    public String name_;
    public String code_;
    public String price_;
    public String img_;
}
