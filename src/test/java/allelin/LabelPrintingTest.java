/*
 * Robolectric tests of the label-printing screens. Before each test a manager user is logged in
 * and the phone-state permission is granted. home() reaches the label home the way a page does,
 * through the bridge's goPrint, and waits for the first 20 goods. rows and count poll an adapter
 * until it reaches the expected size. use switches the server base URL, and connectPrinter
 * connects the test printer by its MAC address. Together the tests cover goods paging and a failed
 * page load, the filter panels, the prompts shown without a printer or permission, single and
 * batch printing, the printer list's connect, save and disconnect steps, and settings with logout.
 */
package allelin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.retrofit.Network;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.webapp.JSMethod;
import com.elrolor.ysdinghuo.AppTestBase;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.google.gson.Gson;
import com.gprinter.service.GpPrintService;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import allelin.printer.BlueToothPrinterListActivity;
import allelin.printer.PrinterManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelPrintingTest extends AppTestBase {
    private static final String MAC = "00:11:22:33:44:55";

    @Before
    public void loggedIn() throws Exception {
        // Every test starts logged in as the manager user from USER_MANAGER.
        UserInfoUtil.saveUserInfo(new Gson().fromJson(USER_MANAGER, UserInfoBean.class));
        // The print buttons check this permission. One test takes it away to see the toast.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        idle();
    }

    /** The label home as the page's goPrint opens it, its first page loaded. */
    private HomeActivity home() throws Exception {
        WebNoTitleActivity web = start(WebNoTitleActivity.class, new Intent(app, WebNoTitleActivity.class).putExtra("url", "http://h/"));
        ((JSMethod) shadowOf((android.webkit.WebView) web.findViewById(R.id.ysdh_webview)).getJavascriptInterface("ysDingHuo")).goPrint();
        // goPrint only starts HomeActivity, so the test builds the screen from the intent it
        // captured.
        HomeActivity home = start(HomeActivity.class, nextStarted());
        // A full first page holds 20 goods.
        rows(home, 20);
        return home;
    }

    /** The goods row count once the server's answer is in (waits up to 5 s for the expected one). */
    private static int rows(HomeActivity home, int expected) throws InterruptedException {
        return count(((SuperRecyclerView) home.findViewById(R.id.recv_goods)).getAdapter(), expected);
    }

    private static int count(Object adapter, int expected) throws InterruptedException {
        // 250 rounds of idleFor(20) make up the 5 s limit, since 250 × 20 = 5000. The loop stops
        // early once the size matches.
        for (int i = 0; i < 250 && size(adapter) != expected; i++) {
            idleFor(20);
        }
        return size(adapter);
    }

    private static int size(Object adapter) {
        // The filter panel uses a ListView adapter and the goods list a RecyclerView adapter, so
        // both kinds are counted here.
        return adapter instanceof ListAdapter ? ((ListAdapter) adapter).getCount() : ((RecyclerView.Adapter) adapter).getItemCount();
    }

    private static RecyclerView rows(HomeActivity home) {
        return ((SuperRecyclerView) home.findViewById(R.id.recv_goods)).getRecyclerView();
    }

    private static View row(RecyclerView rows, int pos) {
        // Scrolling first makes sure the holder exists before it is looked up. Scrolling near the
        // end is also what triggers the next page.
        rows.scrollToPosition(pos);
        idle();
        return rows.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_msg);
    }

    /** Switches the base URL as the app does. */
    private static void use(String url) throws IllegalAccessException {
        // The URL constants and the Retrofit instance are both reset, so the next request goes to
        // the new address.
        UrlConstants.replace(url);
        Network.setRetrofitNull(url);
    }

    private void connectPrinter() {
        // The third argument is null, so there is no callback to wait on, and idle lets the
        // connection settle.
        PrinterManager.getInstance().connectPrinter(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), app, null);
        idle();
    }

    @Test
    public void homeShowsCompanyAndPagesTheGoods() throws Exception {
        HomeActivity home = home();
        assertEquals("星舟服饰", text(home.getWindow().getDecorView(), R.id.tv_company_name));
        RecyclerView rows = rows(home);
        assertEquals("SP1001", text(row(rows, 0), R.id.tv_goods_code));
        assertEquals("上衣 / 云衫 / 休闲", text(row(rows, 0), R.id.tv_goods_field));
        // A page that fails to load is asked for again by the next scroll
        SuperRecyclerView list = (SuperRecyclerView) home.findViewById(R.id.recv_goods);
        // The socket is bound to a free loopback port and then closed, so requests to that port
        // are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        use("http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        try {
            row(rows, 19);
            // This waits until the failed request has ended before the good server is restored.
            idleUntil(() -> !list.isLoadingMore());
        } finally {
            // The finally block puts the working server back even if an assertion fails.
            use(server.getUrl());
        }
        // Scrolling back up and down again gives the retry a fresh scroll to trigger.
        row(rows, 0);
        // Scrolling to the end loads the next page, until all 45 are shown
        row(rows, 19);
        // The pages fill up as 20, then 40, then 45. Row 20 is the first on page 2, so its code is
        // SP1021.
        assertEquals(40, rows(home, 40));
        assertEquals("SP1021", text(row(rows, 20), R.id.tv_goods_code));
        row(rows, 39);
        assertEquals(45, rows(home, 45));


        home.findViewById(R.id.iv_setting).performClick();
        // The settings icon opens the printer list in from_setting mode.
        assertTrue(nextStarted().getBooleanExtra("from_setting", false));
        home.findViewById(R.id.rl_back_area).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void filterPanelsListAllThenServerOptionsAndFilterTheList() throws Exception {
        HomeActivity home = home();
        // With page 2 shown, a filter starts again from page 1
        row(rows(home), 19);
        rows(home, 40);
        ListView panel = (ListView) home.findViewById(R.id.listview);
        int[] tabs = {R.id.ll_type, R.id.ll_brand, R.id.ll_style};
        String[] all = {"全部分类", "全部品牌", "全部风格"};
        String[] second = {"裤装", "北岭", "商务"};
        // Each panel's count includes the "all" entry at index 0.
        int[] options = {5, 6, 5};
        // The filters add up: type leaves 11 rows, brand within that 3, and style 1.
        int[] counts = {11, 3, 1};
        for (int i = 0; i < 3; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals(View.VISIBLE, home.findViewById(R.id.ll_filter).getVisibility());
            assertEquals(options[i], count(panel.getAdapter(), options[i]));
            assertEquals(all[i], ((TextView) panel.getAdapter().getView(0, null, panel).findViewById(R.id.tv_filter_name)).getText());
            // Index 2 is the second real option, after "all" and the first option.
            panel.getAdapter().getView(2, null, panel).performClick();
            assertEquals(View.GONE, home.findViewById(R.id.ll_filter).getVisibility());
            assertEquals(second[i], text(home.getWindow().getDecorView(), new int[]{R.id.tv_type, R.id.tv_brand, R.id.tv_style}[i]));
            assertEquals(counts[i], rows(home, counts[i]));
        }
        // The "all" entry clears that filter
        home.findViewById(R.id.ll_type).performClick();
        panel.getAdapter().getView(0, null, panel).performClick();
        // Only the type filter is cleared. Brand and style stay, so 3 rows remain.
        assertEquals(3, rows(home, 3));
    }

    @Test
    public void printWithoutPrinterPromptsSetupAndWithoutPermissionOnlyToasts() throws Exception {
        HomeActivity home = home();
        row(rows(home), 0).findViewById(R.id.tv_print).performClick();
        View dialog = latestDialog().getWindow().getDecorView();
        assertEquals("打印机未设置\n请先设置好打印机", text(dialog, R.id.tv_dialog_message));
        // The dialog's right button leads to the printer list as a print prompt, so from_setting
        // is false.
        dialog.findViewById(R.id.tv_dialog_right).performClick();
        Intent intent = nextStarted();
        assertEquals(BlueToothPrinterListActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("from_setting", true));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        connectPrinter();
        // Clearing here means the null check below sees only what the two print taps start.
        shadowOf(app).clearNextStartedActivities();
        row(rows(home), 0).findViewById(R.id.tv_print).performClick();
        home.findViewById(R.id.tv_batch_print).performClick();
        assertEquals("请先开启电话信息相关权限", toast());
        // Neither the row tap nor the batch tap starts a screen while the permission is denied.
        assertNull(nextStarted());
    }

    @Test
    public void previewPrintsTheRowsLabelAndShowsTheResult() throws Exception {
        connectPrinter();
        HomeActivity home = home();
        row(rows(home), 1).findViewById(R.id.tv_print).performClick();
        GoodsLabelPreviewActivity preview = start(GoodsLabelPreviewActivity.class, nextStarted());
        View screen = preview.getWindow().getDecorView();
        assertEquals("6970000010023", text(screen, R.id.tv_label_url));
        assertEquals("SP1002", text(screen, R.id.tv_label_code));
        // getPrinted only grows, so the test counts from where it was before this print.
        int before = GpPrintService.getPrinted().size();
        screen.findViewById(R.id.btn_print).performClick();
        idle();
        List<String> printed = GpPrintService.getPrinted();
        assertEquals(before + 1, printed.size());
        // The QRCODE command carries the row's barcode text.
        assertTrue(printed.get(before).contains("QRCODE 60,23,L,6,A,0,\"6970000010023\""));
        assertTrue(printed.get(before).contains(",\"SP1002\""));
        assertEquals("打印成功", text(screen, R.id.tv_print_result));

        // A closed slot: the failure and GpCom's text
        printer.closePort(0);
        screen.findViewById(R.id.btn_print).performClick();
        idle();
        assertEquals("打印失败:端口未打开", text(screen, R.id.tv_print_result));
    }

    @Test
    public void batchPrintPrintsEverySelectedLabelInTurn() throws Exception {
        connectPrinter();
        HomeActivity home = home();
        int before = GpPrintService.getPrinted().size();
        // Nothing selected: nothing printed
        home.findViewById(R.id.tv_batch_print).performClick();
        BatchPrintActivity batch = start(BatchPrintActivity.class, nextStarted());
        // With nothing selected, the batch screen reports "未选择商品".
        assertEquals("未选择商品", text(batch.getWindow().getDecorView(), R.id.tv_batch_status));

        // Select-all covers the 20 loaded rows. Deselecting row 0 leaves 19, SP1002 to SP1020.
        home.findViewById(R.id.tv_all_check).performClick();
        // Deselecting a row clears the select-all box
        row(rows(home), 0).performClick();
        assertFalse(((com.elrolor.hdbaselibrary.ui.YSCheckBox) home.findViewById(R.id.checkbox_all_check)).isCheck());
        home.findViewById(R.id.tv_batch_print).performClick();
        batch = start(BatchPrintActivity.class, nextStarted());
        List<String> printed = GpPrintService.getPrinted();
        assertEquals(before + 19, printed.size());
        for (int i = 0; i < 19; i++) {
            // i + 2 maps i = 0 to SP1002 and i = 18 to SP1020, checking the print order.
            assertTrue(printed.get(before + i).contains(String.format("\"SP10%02d\"", i + 2)));
        }
        View screen = batch.getWindow().getDecorView();
        assertEquals("打印完成：成功19个，失败0个", text(screen, R.id.tv_batch_status));
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recv_print);
        // Row 18 is the last of the 19 printed rows.
        assertEquals("已打印", text(row(rows, 18), R.id.tv_print_state));
    }

    @Test
    public void printerListConnectsSavesAndDisconnects() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice(MAC);
        shadowOf(paired).setName("GP-Printer");
        // The paired printer is listed before discovery begins.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        BlueToothPrinterListActivity list = start(BlueToothPrinterListActivity.class, new Intent(app, BlueToothPrinterListActivity.class).putExtra("from_setting", true));
        // Found by discovery: a new one is added, a listed one not again
        for (String mac : new String[]{"66:77:88:99:AA:BB", MAC}) {
            // The first broadcast adds a new row. The second names the paired MAC, which is
            // already listed and must not be added again.
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac)));
        }
        idle();
        View screen = list.getWindow().getDecorView();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recv_printers);
        // One paired row plus one discovered row gives 2.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("66:77:88:99:AA:BB", text(row(rows, 1), R.id.tv_printer_mac));
        row(rows, 0).performClick();
        idle();
        assertEquals("GP-Printer (" + MAC + ")", text(screen, R.id.tv_connect_printer));
        assertEquals("打印机正常", text(screen, R.id.tv_printer_status));
        // Opened from settings, the list stays open after connecting.
        assertFalse(list.isFinishing());

        // Saved: the label home reconnects it after a plain disconnect
        PrinterManager.getInstance().disconnect();
        start(HomeActivity.class, new Intent(app, HomeActivity.class));
        assertFalse(PrinterManager.getInstance().getPrinterStatus());
        // The home reconnects the saved printer on a delay, so the clock is moved forward 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(PrinterManager.getInstance().getPrinterStatus());
        assertFalse(latestDialog().isShowing());

        screen.findViewById(R.id.tv_disconnect).performClick();
        assertEquals("未连接打印机", text(screen, R.id.tv_connect_printer));
        assertFalse(PrinterManager.getInstance().getPrinterStatus());
        // Disconnecting also clears the saved printer info.
        assertNull(com.elrolor.ysdhlibrary.YSSDK.getService(com.elrolor.hdbaselibrary.print.PrintService.class).getPrintInfoBean());

        // From the print prompt the screen closes once connected
        list = start(BlueToothPrinterListActivity.class, new Intent(app, BlueToothPrinterListActivity.class).putExtra("from_setting", false));
        // From the print prompt (from_setting false), connecting closes the list.
        row((RecyclerView) list.findViewById(R.id.recv_printers), 0).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void settingsShowsVersionOpensPrinterListAndLogsOut() throws Exception {
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        SettingActivity settings = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        View screen = settings.getWindow().getDecorView();
        // The version row's second child holds "V1.0.0".
        assertEquals("V1.0.0", ((TextView) ((android.view.ViewGroup) screen.findViewById(R.id.nnvi_version)).getChildAt(1)).getText().toString());
        screen.findViewById(R.id.nnvi_printer).performClick();
        assertTrue(nextStarted().getBooleanExtra("from_setting", false));

        screen.findViewById(R.id.btn_logout).performClick();
        assertNull(UserInfoUtil.getUserInfo());
        // Logout finishes both open screens and sends the user back to the web login page.
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginWebActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A screen that is gone is told no more
        Robolectric.buildActivity(SettingActivity.class).setup().destroy();
        shadowOf(app).clearNextStartedActivities();
        // 7 is simply any value passed to sendNoLogin. Since the settings screen was destroyed,
        // nothing should start.
        YSLibrary.getLibrary().sendNoLogin(7);
        assertNull(nextStarted());
    }
}
