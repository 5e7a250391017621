/*
 * Holds one bus event: an int type and its content.
 */
package com.elrolor.yunshllibrary.rxbus;

/**
 * One bus event: its type and content.
 */
public class SubscriptionBean {
    public int type;
    public Object content;

    public static SubscriptionBean createSendBean(int type, Object content) {
        SubscriptionBean bean = new SubscriptionBean();
        bean.type = type;
        bean.content = content;
        return bean;
    }
}
