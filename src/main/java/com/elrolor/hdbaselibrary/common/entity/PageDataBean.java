package com.elrolor.hdbaselibrary.common.entity;

import java.util.List;

/**
 * One page of a list and the server's total.
 */
public class PageDataBean<T> {
    private List<T> datas;
    private int totalSize;

    public List<T> getDatas() {
        return datas;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
