package com.elrolor.hdbaselibrary.print.entity;

import java.io.Serializable;

/**
 * What a label prints, and how many pages of it. url is the QR content and format the text under
 * it; the other fields belong to the 70 x 50 delivery label.
 */
public class LabelBean implements Serializable {
    private String url;
    private String format;
    private int page;
    private int curPage;
    private String wuliu_name;
    private String no;
    private String huo_hao;
    private String rcv_name_phone;
    private String address;

    public LabelBean(String url, String format, int page) {
        this.url = url;
        this.format = format;
        this.page = page;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public int getPage() {
        return page;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setNextPage() {
        curPage++;
    }

    /**
     * True once the current page is the last.
     */
    public boolean isPrintOver() {
        return curPage >= page;
    }

    public String getWuliu_name() {
        return wuliu_name;
    }

    public void setWuliu_name(String wuliu_name) {
        this.wuliu_name = wuliu_name;
    }

    public String getNo() {
        return no;
    }

    public String getHuo_hao() {
        return huo_hao;
    }

    public String getRcv_name_phone() {
        return rcv_name_phone;
    }

    public String getAddress() {
        return address;
    }
}
