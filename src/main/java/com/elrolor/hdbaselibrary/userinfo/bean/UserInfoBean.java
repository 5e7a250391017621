/*
 * A plain holder that Gson fills from stored JSON. Field names are the JSON keys, trailing
 * underscores included, so renaming a field loses its value.
 */
package com.elrolor.hdbaselibrary.userinfo.bean;

/**
 * The logged-in user, as the web login hands it over in JSON.
 */
public class UserInfoBean {
    private long user_id_;
    private String token;
    private long company_id_;
    private String company_name_;
    /**
     * 3 is a buyer
     */
    private int type_;
    private String bind_phone_;
    private String direction;

    public long getUser_id_() {
        return user_id_;
    }

    public String getToken() {
        return token;
    }

    public long getCompany_id_() {
        return company_id_;
    }

    public String getCompany_name_() {
        return company_name_;
    }

    public int getType_() {
        return type_;
    }

    /**
     * Compares type_ with the buyer value 3 noted on that field.
     */
    public boolean isBuyer() {
        return type_ == 3;
    }

    /**
     * bind_phone_ is the only field that can be changed after parsing.
     */
    public void setBind_phone_(String bind_phone_) {
        this.bind_phone_ = bind_phone_;
    }

    public String getDirection() {
        return direction;
    }
}
