package com.elrolor.ysdhlibrary.webapp;

/**
 * What the page asks to open from a scan: the full path, the path to add to the web app's
 * address, the title and the extra info for that page.
 */
public class ScanBean {
    public String allPath;
    public String path;
    public String title;
    public String exInfo;
}
