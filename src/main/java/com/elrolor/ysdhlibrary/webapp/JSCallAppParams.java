package com.elrolor.ysdhlibrary.webapp;

/**
 * The JSON the page sends with jsCallAppParam.
 */
public class JSCallAppParams {
    public String pathname;
    public String query;
    public String title;
    public String exInfo;
    public String message;
}
