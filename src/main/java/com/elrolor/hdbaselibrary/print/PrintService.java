package com.elrolor.hdbaselibrary.print;

import android.bluetooth.BluetoothDevice;

import com.elrolor.hdbaselibrary.print.entity.PrintInfoBean;

/**
 * Keeps the chosen printer across restarts.
 */
public interface PrintService {

    void savePrintInfo(int printerId, BluetoothDevice device);

    /**
     * The saved printer, null when none.
     */
    PrintInfoBean getPrintInfoBean();

    void cleanPrintInfo();
}
