package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * A printer row. It is saved as JSON, so the device itself is left out and found again from its
 * address.
 */
public class BluetoothDeviceBean {
    private transient BluetoothDevice device;
    private String name;
    private String address;
    private boolean select;

    public BluetoothDevice getDevice() {
        if (device == null && address != null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
