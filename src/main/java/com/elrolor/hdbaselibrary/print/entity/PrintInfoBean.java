package com.elrolor.hdbaselibrary.print.entity;

/**
 * The saved printer: its slot, Bluetooth address and name.
 */
public class PrintInfoBean {
    private int printerId;
    private String mac;
    private String name;

    public PrintInfoBean(int printerId, String mac, String name) {
        this.printerId = printerId;
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }
}
