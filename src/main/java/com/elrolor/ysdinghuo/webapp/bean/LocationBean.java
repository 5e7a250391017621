/*
 * Plain data holder for a location. The underscored fields carry a client's region, address, name
 * and coordinates as strings, which DaohangUtils reads; the rest hold address parts.
 */
package com.elrolor.ysdinghuo.webapp.bean;

public class LocationBean {
    public String client_province_region_;

    public String client_address_;

    public String name_;

    public String lat_;  //纬度

    public String lng_;  //经度

    public int status;

    public String province;
    public String city;
    public String district;
    public String street;
    public String lat;  //纬度
    public String lng;  //经度
    public String address;
}
