/*
 * Tests PrinterManager, the singleton that drives the GpService printer binder: connecting to a
 * Bluetooth device, reporting status through IPrinterStatus callbacks, and printing a delivery
 * label. Each callback is recorded as a string in events, so each test asserts on both the order
 * and the text of what the manager reported. AppTestBase closes port 0 of the shared printer
 * binder before every test, so a test that wants a connected printer opens the port itself.
 */
package allelin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.elrolor.hdbaselibrary.print.PrintService;
import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdinghuo.AppTestBase;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import allelin.printer.PrinterManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrinterManagerTest extends AppTestBase {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * One entry per callback, in call order: connect callbacks give "connect <ok>" and status
     * callbacks give "<ok> <info>".
     */
    private final List<String> events = new ArrayList<>();

    private final PrinterManager.IPrinterStatus status = new PrinterManager.IPrinterStatus() {
        @Override
        public void onStatus(boolean ok, String info) {
            events.add(ok + " " + info);
        }

        @Override
        public void onConnect(boolean ok) {
            events.add("connect " + ok);
        }
    };


    @Test
    public void alreadyOpenSlotCountsAsConnectedAndStatusQueryAnswers() throws Exception {
        // Port 0 is opened on the service directly, before connectPrinter runs, so the manager
        // finds the slot already open for MAC; the test expects that to count as connected.
        printer.openPort(0, 4, MAC, 0);
        PrinterManager manager = PrinterManager.getInstance();
        manager.connectPrinter(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), app, status);
        // Runs the main looper so that callbacks posted to it are delivered before the assertions.
        idle();
        assertEquals(MAC, manager.getmCurBluetoothMac());
        assertTrue(manager.getPrinterStatus());
        // Exactly two events: the connect result first, then the answer to the status query.
        assertEquals("[connect true, true 打印机正常]", events.toString());
        assertEquals("打印机正常", manager.getPrinterStatusStr());

        // Fault bits of a status broadcast are spelled out and count as failure
        printer.closePort(0);
        // After this call the test delivers the real-status broadcast itself, limited to the app's
        // package and carrying the value 3; port 0 was closed just before.
        manager.checkPrinterStatus(app, status);
        Intent intent = new Intent(GpPrintService.ACTION_DEVICE_REAL_STATUS).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra(GpPrintService.EXTRA_PRINTER_REAL_STATUS, 3));
        idle();
        // Index 2 is the third callback, coming after the two that connecting produced.
        assertEquals("false 打印机 脱机缺纸", events.get(2));
    }

    @Test
    public void deadOrLostServiceReportsFailureInsteadOfCrashing() throws Exception {
        // The loop keeps the last bound connection whose class name starts with PrinterManager's,
        // which also matches its nested and anonymous classes.
        ServiceConnection conn = null;
        for (ServiceConnection bound : shadowOf(app).getBoundServiceConnections()) {
            if (bound.getClass().getName().startsWith(PrinterManager.class.getName())) {
                conn = bound;
            }
        }
        ComponentName name = new ComponentName(app, GpPrintService.class);
        // Every call listed here throws DeadObjectException, a RemoteException, as a binder whose
        // remote process has died would.
        GpService dead = new GpService.Stub() {
            public int openPort(int id, int type, String address, int timeout) throws RemoteException {
                throw new DeadObjectException();
            }

            public int closePort(int id) throws RemoteException {
                throw new DeadObjectException();
            }

            public int getPrinterConnectStatus(int id) throws RemoteException {
                throw new DeadObjectException();
            }

            public int queryPrinterStatus(int id, int timeout, int requestCode) throws RemoteException {
                throw new DeadObjectException();
            }

            public int sendLabelCommand(int id, String base64) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        PrinterManager manager = PrinterManager.getInstance();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // Saves device as the saved printer, so check has one to reconnect to.
        YSSDK.getService(PrintService.class).savePrintInfo(0, device);
        // Hands the dying stub to the manager as if the service had just connected.
        conn.onServiceConnected(name, dead.asBinder());
        try {
            // The saved printer's reconnect, then a chosen one
            manager.check(app, status);
            manager.connectPrinter(device, app, status);
            // Both attempts report connect false and no status event follows; the saved print info
            // is cleared as well.
            assertEquals("[connect false, connect false]", events.toString());
            assertNull(YSSDK.getService(PrintService.class).getPrintInfoBean());

            // Once the service is lost the status is false, and disconnectPrinter on a fresh
            // activity must leave no dialog showing.
            conn.onServiceDisconnected(name);
            assertFalse(manager.getPrinterStatus());
            manager.disconnectPrinter(Robolectric.buildActivity(Activity.class).setup().get());
            assertFalse(latestDialog().isShowing());
        } finally {
            // Hands the working printer binder back, because the singleton manager outlives this
            // test.
            conn.onServiceConnected(name, printer.asBinder());
        }
    }

    @Test
    public void deliveryLabelPrintsItsTextLines() throws Exception {
        printer.openPort(0, 4, MAC, 0);
        // GpPrintService.getPrinted accumulates across tests, so the new payload is located by
        // this offset.
        int before = GpPrintService.getPrinted().size();
        // Only wuliu_name has a setter: the other fields as the JSON of a label fills them; wuliu_name left blank
        LabelBean label = new Gson().fromJson("{\"url\":\"https://q/9\",\"format\":\"M\",\"page\":2,"
                + "\"no\":\"D01\",\"huo_hao\":\"SP1001\",\"rcv_name_phone\":\"张三 13800000000\",\"address\":\"杭州\"}", LabelBean.class);
        // It prints within the print job startPrintLabel starts
        PrinterManager.getInstance().startPrintLabel(label, null);
        PrinterManager.getInstance().printLabel(label);
        List<String> printed = GpPrintService.getPrinted();
        // Exactly one payload was sent for the label.
        assertEquals(before + 1, printed.size());
        String text = printed.get(before);
        // Each payload opens with the SIZE command, here 70 mm wide and 50 mm high.
        assertTrue(text, text.startsWith("SIZE 70 mm,50 mm"));
        // Each fragment must appear in the payload: the blank wuliu_name gives the empty TEXT at
        // 210,20, and page 2 is printed as "1/2".
        for (String line : new String[]{"QRCODE 20,20,L,7,A,0,\"https://q/9\"", "TEXT 210,20,\"TSS24.BF2\",0,2,2,\"\"",
                "\"单号: D01\"", "\"货号: SP1001\"", "\"规格: M\"", "TEXT 20,240,\"TSS24.BF2\",0,1,1,\"张三 13800000000\"",
                "\"地址: 杭州\"", "TEXT 470,355,\"TSS24.BF2\",0,1,1,\"1/2\""}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
    }
}
