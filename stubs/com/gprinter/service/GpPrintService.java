// Stand-in for the label printer SDK's print service (com.gprinter.service.GpPrintService; not
// served by any registry). There is no printer here: the service keeps 20 printer slots (ids 0 to
// 19), opens a slot to a Bluetooth address, answers its connect and real-time status by the
// broadcasts the app listens for, and keeps the text of every label command sent to an open slot,
// which getPrinted() reads back. Slot state is static, shared by every bind in the process.
package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.PortParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GpPrintService extends Service {

    public static final int MAX_PRINTER_CNT = 20;
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    public static final String CONNECT_STATUS = "connect.status";
    public static final String PRINTER_ID = "printer.id";
    public static final String ACTION_DEVICE_REAL_STATUS = "action.device.real.status";
    public static final String EXTRA_PRINTER_REAL_STATUS = "action.printer.real.status";
    public static final String EXTRA_PRINTER_REQUEST_CODE = "printer.request_code";
    /** getPrinterConnectStatus answer for a connected slot. */
    public static final int STATE_CONNECTED = 3;
    /** getPrinterConnectStatus answer for a closed slot. */
    public static final int STATE_NONE = 0;
    /** connect.status extra of the broadcast sent when a slot opens: a valid printer. */
    public static final int STATE_VALID_PRINTER = 5;

    private static final Object LOCK = new Object();
    /** Bluetooth address of each open slot; null while the slot is closed. */
    private static final String[] openAddresses = new String[MAX_PRINTER_CNT];
    private static final List<String> printed = new ArrayList<>();

    private final GpService.Stub binder = new PrinterBinder();

    /**
     * The text of every label command printed so far in this process, oldest first.
     */
    public static List<String> getPrinted() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(printed));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static boolean isValidId(int printerId) {
        return printerId >= 0 && printerId < MAX_PRINTER_CNT;
    }

    private static boolean isOpen(int printerId) {
        return isValidId(printerId) && openAddresses[printerId] != null;
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private class PrinterBinder extends GpService.Stub {

        @Override
        public int openPort(int printerId, int portType, String address, int timeout) {
            synchronized (LOCK) {
                if (!isValidId(printerId) || portType != PortParameters.BLUETOOTH
                        || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                    return GpCom.ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
                }
                if (isOpen(printerId)) {
                    return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
                }
                openAddresses[printerId] = address;
            }
            Intent intent = new Intent(ACTION_CONNECT_STATUS);
            intent.putExtra(CONNECT_STATUS, STATE_VALID_PRINTER);
            intent.putExtra(PRINTER_ID, printerId);
            broadcast(intent);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int closePort(int printerId) {
            synchronized (LOCK) {
                if (!isOpen(printerId)) {
                    return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
                }
                openAddresses[printerId] = null;
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            synchronized (LOCK) {
                return isOpen(printerId) ? STATE_CONNECTED : STATE_NONE;
            }
        }

        @Override
        public int queryPrinterStatus(int printerId, int timeout, int requestCode) {
            synchronized (LOCK) {
                if (!isOpen(printerId)) {
                    return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
                }
            }
            // The printer is always ready: status 0 means no fault bits set.
            Intent intent = new Intent(ACTION_DEVICE_REAL_STATUS);
            intent.putExtra(EXTRA_PRINTER_REAL_STATUS, 0);
            intent.putExtra(EXTRA_PRINTER_REQUEST_CODE, requestCode);
            broadcast(intent);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int sendLabelCommand(int printerId, String base64) {
            synchronized (LOCK) {
                if (!isOpen(printerId)) {
                    return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
                }
                if (base64 == null) {
                    return GpCom.ERROR_CODE.FAILED.ordinal();
                }
                byte[] bytes;
                try {
                    bytes = Base64.decode(base64, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    return GpCom.ERROR_CODE.FAILED.ordinal();
                }
                printed.add(new String(bytes, LabelCommand.CHARSET));
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        }
    }
}
