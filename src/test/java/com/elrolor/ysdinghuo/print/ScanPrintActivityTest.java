/*
 * Checks the printer-scan screen. Devices reported by Bluetooth discovery broadcasts are listed, a
 * tap connects a printer and remembers it under the device setting, and a second tap forgets it
 * and closes its port. found() fakes one discovery through a shadow device and the ACTION_FOUND
 * broadcast; open() starts the screen with a 20-entry status array. The remembered address is
 * shared with the web bridge's loadMac and with later opens of the screen, so the steps in each
 * test depend on their order.
 */
package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.AppTestBase;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ScanPrintActivityTest extends AppTestBase {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private void found(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Lets the broadcast reach the screen's receiver before the list is read, so found() only
        // works after open().
        idle();
    }

    private ScanPrintActivity open() {
        return start(ScanPrintActivity.class, new Intent(app, ScanPrintActivity.class)
                .putExtra(ScanPrintActivity.CONNECT_STATUS, new boolean[20]));
    }

    @Test
    public void foundPrinterIsListedAndATapConnectsAndRemembersIt() throws Exception {
        ScanPrintActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recv_devices);
        found(ADDRESS, "GP Printer");
        found("00:11:22:33:44:66", "BLE Printer");
        found("00:11:22:33:44:77", "Headset");
        // Of the three devices reported, only one makes the list.
        assertEquals(1, list.getAdapter().getItemCount());

        // A RecyclerView creates view holders only after measure and layout; without them the
        // holder lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        idleUntil(() -> adapter.getDatas().get(0).isSelect());
        // After the tap's connection goes through, the printer fixture reports 3 for port 0.
        assertEquals(3, printer.getPrinterConnectStatus(0));

        // The page reads the remembered printer's address
        WebNoTitleActivity main = start(WebNoTitleActivity.class, new Intent(app, WebNoTitleActivity.class));
        assertEquals(ADDRESS, ((JSMethod) shadowOf(main.getWebView()).getJavascriptInterface("ysDingHuo")).loadMac(""));

        // Next time it is shown first, selected; tapping it forgets it
        activity = open();
        list = (RecyclerView) activity.findViewById(R.id.recv_devices);
        assertEquals(ADDRESS, ((DeviceListAdapter) list.getAdapter()).getDatas().get(0).getAddress());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Forgetting is asynchronous: the test waits until the device setting has been emptied.
        idleUntil(() -> ShareDataManager.getInstance().getPara("device").isEmpty());
        assertEquals("", ShareDataManager.getInstance().getPara("device"));
        assertFalse(printer.getPrinterConnectStatus(0) == 3);
    }

    /**
     * The same measure, layout and click steps as in the first test, for any row.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void printerOnASecondRowClosesItsPortAndRescansKeepTheirRows() throws Exception {
        ScanPrintActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recv_devices);
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        found("00:11:22:33:44:66", "Other Printer");
        found(ADDRESS, "GP Printer");
        // The GP printer is the second row because the other printer was found first.
        tap(list, 1);
        idleUntil(() -> adapter.getDatas().get(1).isSelect());
        assertEquals(3, printer.getPrinterConnectStatus(0));
        // Tapped again it is forgotten, and the port it opened is closed
        tap(list, 1);
        idleUntil(() -> ShareDataManager.getInstance().getPara("device").isEmpty());
        // Status 0 on port 0 shows the port opened by the tap was closed.
        assertEquals(0, printer.getPrinterConnectStatus(0));

        // A status that comes after a rescan finds the tapped printer where the new list has it
        activity.findViewById(R.id.iv_scan).performClick();
        found(ADDRESS, "GP Printer");
        // Nothing was tapped since the rescan; this broadcast alone selects the row and stores the
        // device.
        app.sendBroadcast(new Intent("action.connect.status").putExtra(ScanPrintActivity.CONNECT_STATUS, 5));
        idle();
        assertEquals(true, adapter.getDatas().get(0).isSelect());
        assertEquals(true, ShareDataManager.getInstance().getPara("device").contains(ADDRESS));

        // The remembered printer stays through a rescan
        activity = open();
        DeviceListAdapter restored = (DeviceListAdapter) ((RecyclerView) activity.findViewById(R.id.recv_devices)).getAdapter();
        activity.findViewById(R.id.iv_scan).performClick();
        found(ADDRESS, "GP Printer");
        // The rescan found the same address again, yet the list keeps a single row, the remembered
        // one, still selected.
        assertEquals(1, restored.getDatas().size());
        assertEquals(ADDRESS, restored.getDatas().get(0).getAddress());
        assertEquals(true, restored.getDatas().get(0).isSelect());
    }
}
