/*
 * Persists the chosen Bluetooth printer through ShareDataManager as a Gson JSON string of
 * PrintInfoBean under one key. Clearing writes an empty string, which reads back as null.
 */
package com.elrolor.hdbaselibrary.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.print.entity.PrintInfoBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;

/**
 * The printer is kept as JSON under "print_info"; "" means none.
 */
public class PrintServiceImp implements PrintService {
    private static final String KEY = "print_info";

    @SuppressLint("MissingPermission")
    @Override
    public void savePrintInfo(int printerId, BluetoothDevice device) {
        // Keeps the slot, address and name rather than the BluetoothDevice itself; the write uses
        // the library's application context from YSContext.
        PrintInfoBean bean = new PrintInfoBean(printerId, device.getAddress(), device.getName());
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), KEY, new Gson().toJson(bean));
    }

    @Override
    public PrintInfoBean getPrintInfoBean() {
        String json = ShareDataManager.getInstance().getPara(KEY);
        // Empty covers both cleared and never saved, and both are reported as null.
        return TextUtil.isEmpty(json) ? null : new Gson().fromJson(json, PrintInfoBean.class);
    }

    @Override
    public void cleanPrintInfo() {
        ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), KEY, "");
    }
}
