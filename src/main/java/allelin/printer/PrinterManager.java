/*
 * Drives one Bluetooth label printer through a bound print service. It binds the service, opens a
 * Bluetooth port by MAC address and checks the printer's live status through a one-shot broadcast.
 * It also sends label pages as command bytes, Base64-encoded for the service call. The service
 * proxy, the printer id, the current MAC and device, and the last status text are shared by every
 * method. startConnectService must run and the binding must complete before connecting or printing
 * works. A multi-page job is sent one page at a time through a Handler, 500 ms apart, until the
 * label reports it is finished.
 */
package allelin.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.PortParameters;
import com.gprinter.service.GpPrintService;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.print.PrintService;
import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.hdbaselibrary.print.entity.PrintInfoBean;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.Vector;

public class PrinterManager {
    /**
     * Request code passed to queryPrinterStatus with each status query.
     */
    public static final int QUERY_PRINTER_STATUS = 100; //打印机状态请求码
    /**
     * Message code that makes the handler print the current page of mCurPrintLabel.
     */
    private static final int PRINT_LABEL = 1;
    private static PrinterManager instance;
    private GpService mGpService;
    private PrinterServiceConnection conn = null;
    /**
     * Stays -1 until startConnectService sets it to 0; every port, status and print call on the
     * service passes this id.
     */
    private int mPrinterId = -1; //打印机id
    private IPrinterStatus mIPrinterStatus; //打印机状态回调
    /**
     * Text of the last status result: set by the broadcast receiver or by a failed query, and
     * cleared on each connect and disconnect.
     */
    private String printerStatusStr = "";
    /**
     * The job being printed across handler messages; its page counter is advanced in place after
     * each successful send.
     */
    private LabelBean mCurPrintLabel = null;
    private IPrinterResult mIPrinterResult = null;
    private BluetoothDevice mBluetoothDevice;
    /**
     * An empty string means no printer is recorded as connected.
     */
    private String mCurBluetoothMac = "";
    //打印机接口参数
    private PortParameters mPortParameters;
    @SuppressLint("HandlerLeak")
    private Handler mPrintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the 40x30 layout is driven from here; each message prints whatever page
            // mCurPrintLabel currently points at.
            if (msg.what == PRINT_LABEL) {
                printLabel4030(mCurPrintLabel);
            }
        }
    };
    /**
     * Binding is asynchronous, so mGpService stays null until onServiceConnected runs; connect
     * attempts made before then take their failure paths.
     */
    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the service interface used by every port and print
            // call.
            mGpService = GpService.Stub.asInterface(service);
        }
    }

    /**
     * 清楚连接相关数据
     */
    public void resetConnectInfo() {
        // Clears only the local record; the port stays open and the saved printer info is left
        // untouched.
        mCurBluetoothMac = "";
        mBluetoothDevice = null;
    }
    /**
     * 打印机 服务绑定。
     * @param context
     */
    public void startConnectService(Context context) {
        // Sets the printer id used by all later calls to slot 0.
        mPrinterId = 0;
        // Reuses the existing connection object so stopConnectService unbinds the same instance
        // that was bound.
        if (conn == null) {
            conn = new PrinterServiceConnection();
        }
        final Intent intent = new Intent(context, GpPrintService.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void stopConnectService(Context context) {
        // unbindService throws if the connection is not currently bound; the exception is only
        // logged.
        try {
            if (conn != null) {
                context.unbindService(conn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily created on first use; every caller shares the same connection state, printer id and
     * status text.
     */
    public static PrinterManager getInstance() {
        if (instance == null) {
            instance = new PrinterManager();
        }
        return instance;
    }

    public String getmCurBluetoothMac() {
        return mCurBluetoothMac;
    }

    public BluetoothDevice getConnectDevice() {
        return mBluetoothDevice;
    }

    /**
     * Returns false when the service is not bound or the query throws.
     */
    public boolean getPrinterStatus(){
        boolean ret = false;
        try {
            // A null service is treated as state 0, so the method returns false without calling
            // the service.
            int state = mGpService == null ? 0 : mGpService.getPrinterConnectStatus(mPrinterId);
            // 3 表示已连接
            if (state == 3){
                ret = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * 连接打印机
     *
     * @param printInfoBean
     * @param context
     * @param iPrinterStatus 连接结果回调
     */

    public void connectPrinter(PrintInfoBean printInfoBean, Context context, IPrinterStatus iPrinterStatus) {
        printerStatusStr = "";
        mIPrinterStatus = iPrinterStatus;
        if(mPortParameters == null){
            mPortParameters = new PortParameters();
            mPortParameters.setPortType(PortParameters.BLUETOOTH);
        }
        mPortParameters.setPortOpenState(false);
        mPortParameters.setBluetoothAddr(printInfoBean.getMac());

        // Defaults to FAILED, so a null service or a RemoteException falls into the failure branch
        // and clears the saved info.
        int rel = GpCom.ERROR_CODE.FAILED.ordinal();
        try {
            if (mGpService != null) {
                rel = mGpService.openPort(mPrinterId, mPortParameters.getPortType(), mPortParameters.getBluetoothAddr(),0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The service returns the enum ordinal, which is mapped back by index into ERROR_CODE.
        GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
        if (r != GpCom.ERROR_CODE.SUCCESS) {
            // A port that is already open counts as a successful connection, same as SUCCESS.
            if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                mPortParameters.setPortOpenState(true);
                mCurBluetoothMac = printInfoBean.getMac();
                if (iPrinterStatus != null){
                    iPrinterStatus.onConnect(true);
                }
            } else {
                mCurBluetoothMac = "";
                mBluetoothDevice = null;
                // On failure the saved printer info is cleared, so a later check() reports
                // onConnect(false) without trying the port.
                YSSDK.getService(PrintService.class).cleanPrintInfo();
                if (iPrinterStatus != null){
                    iPrinterStatus.onConnect(false);
                }
            }
        } else {
            mPortParameters.setPortOpenState(true);
            mCurBluetoothMac = printInfoBean.getMac();
            if (iPrinterStatus != null){
                iPrinterStatus.onConnect(true);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void connectPrinter(BluetoothDevice device, Context context, IPrinterStatus iPrinterStatus) {
        printerStatusStr = "";
        mIPrinterStatus = iPrinterStatus;
        if(mPortParameters == null){
            mPortParameters = new PortParameters();
            mPortParameters.setPortType(PortParameters.BLUETOOTH);
        }
        mPortParameters.setPortOpenState(false);
        mPortParameters.setBluetoothAddr(device.getAddress());

        int rel = GpCom.ERROR_CODE.FAILED.ordinal();
        try {
            if (mGpService != null) {
                rel = mGpService.openPort(mPrinterId, mPortParameters.getPortType(), mPortParameters.getBluetoothAddr(),0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
        if (r != GpCom.ERROR_CODE.SUCCESS) {
            if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                // Persists the id and device so check() can reconnect later through the
                // PrintInfoBean overload.
                YSSDK.getService(PrintService.class).savePrintInfo(mPrinterId, device);
                mPortParameters.setPortOpenState(true);
                mBluetoothDevice = device;
                mCurBluetoothMac = device.getAddress();
                if (iPrinterStatus != null){
                    iPrinterStatus.onConnect(true);
                }
                // Runs after onConnect(true), so the caller sees the connection first and the
                // status later, through onStatus.
                checkPrinterStatus(context, iPrinterStatus);
            } else {
                mBluetoothDevice = null;
                mCurBluetoothMac = "";
                YSSDK.getService(PrintService.class).cleanPrintInfo();
                // Shows the service's text for the error code and closes any loading dialog the
                // caller opened before connecting.
                ToastManager.getInstance().showToast(GpCom.getErrorText(r));
                LoadingDialog.dismissDialog();
                if (iPrinterStatus != null){
                    iPrinterStatus.onConnect(false);
                }
            }
        } else {
            YSSDK.getService(PrintService.class).savePrintInfo(mPrinterId, device);
            mPortParameters.setPortOpenState(true);
            mBluetoothDevice = device;
            mCurBluetoothMac = device.getAddress();
            if (iPrinterStatus != null){
                iPrinterStatus.onConnect(true);
            }
            checkPrinterStatus(context, iPrinterStatus);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Closes the port and clears the local record but keeps the saved printer info, so check()
        // can reconnect later.
        printerStatusStr = "";
        mCurBluetoothMac = "";
        mBluetoothDevice = null;
        try {
            if (mGpService != null) {
                mGpService.closePort(mPrinterId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接，并清空打印机数据
     */
    public void disconnectPrinter(Context context) {
        // Unlike disconnect, this also clears the saved printer info, so check() afterwards
        // reports onConnect(false).
        printerStatusStr = "";
        mCurBluetoothMac = "";
        // The dialog is shown and dismissed within this same synchronous call.
        LoadingDialog.Build(context).setContent("正在断开").show();
        mBluetoothDevice = null;
        YSSDK.getService(PrintService.class).cleanPrintInfo();
        try {
            if (mGpService != null) {
                mGpService.closePort(mPrinterId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        LoadingDialog.dismissDialog();
    }

    /**
     * 检查当前打印机状态
     * @param context
     *
     */

    public void checkPrinterStatus(Context context, IPrinterStatus iPrinterStatus) {
        // Stored so the broadcast receiver, which runs later, reports to this callback.
        mIPrinterStatus = iPrinterStatus;
        IntentFilter filter = new IntentFilter("action.device.real.status");
        // Registered on every call and removed in onReceive, or right away if the query throws or
        // the service is null.
        context.registerReceiver(mPrintStatusBroadcastReceiver, filter);

        if (mGpService != null) {
            try {
                // Only sends the request; the result arrives later as the
                // action.device.real.status broadcast handled by mPrintStatusBroadcastReceiver.
                mGpService.queryPrinterStatus(mPrinterId, 500, QUERY_PRINTER_STATUS);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Unregisters here because no broadcast will come to remove the receiver.
                context.unregisterReceiver(mPrintStatusBroadcastReceiver);
                if (iPrinterStatus != null){
                    printerStatusStr="查询异常";
                    iPrinterStatus.onStatus(false, "查询异常");
                }
            }
        }else{
            context.unregisterReceiver(mPrintStatusBroadcastReceiver);
            if (iPrinterStatus != null){
                printerStatusStr = "查询异常";
                iPrinterStatus.onStatus(false, "查询异常!");
            }
        }
    }

    /**
     * 获取上一次检查的状态结果
     * @return 状态结果
     */
    public String getPrinterStatusStr(){
        return printerStatusStr;
    }
    public void setConnectDevice(BluetoothDevice device){
        mBluetoothDevice = device;
    }
    /**
     * 检查蓝牙打印机状态
     *
     * @param context
     * @param iPrinterStatus
     */
    public void check(Context context, IPrinterStatus iPrinterStatus) {
        // Uses the printer info saved by a previous successful connect; when none is saved, only
        // onConnect(false) is reported.
        PrintInfoBean printInfoBean = YSSDK.getService(PrintService.class).getPrintInfoBean();
        if (printInfoBean != null) {
            connectPrinter(printInfoBean, context, iPrinterStatus);
        } else {
            if (iPrinterStatus != null)
                iPrinterStatus.onConnect(false);
        }
    }

    /**
     * 开始打印
     *
     * @param label   打印对象
     * @param iPrinterResult 打印状态
     */
    public void startPrintLabel(LabelBean label, IPrinterResult iPrinterResult) {
        // A null label or one with zero pages is ignored, and no callback fires.
        if (label == null || label.getPage() == 0){
            return;
        }
        mCurPrintLabel = label;
        mIPrinterResult = iPrinterResult;
        // Restarts at page 1 even if the same label object was printed before.
        mCurPrintLabel.setCurPage(1);
        // Printing runs in handleMessage rather than on the caller's stack, and later pages are
        // queued on the same handler.
        mPrintHandler.sendEmptyMessage(PRINT_LABEL);
    }

    /**
     * 4030标签打印
     *
     * @param label   打印对象
     */
    public void printLabel4030(LabelBean label) {
        // Builds one 40x30 page: the QR code for the label URL at (60,23) with cell size 6, and
        // the format text underneath at y=206.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(40, 30);
        tsc.addGap(1);
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addReference(0, 0);
        tsc.addTear(EscCommand.ENABLE.ON);
        tsc.addCls();
        tsc.addQRCode(60, 23, LabelCommand.EEC.LEVEL_L, 6, LabelCommand.ROTATION.ROTATION_0, label.getUrl());
        tsc.addText(60, 206, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                label.getFormat());
        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        // The command vector is flattened to a byte array and Base64-encoded, the string form
        // sendLabelCommand takes.
        Vector<Byte> datas = tsc.getCommand();
        byte[] dest = GpUtils.ByteTo_byte(datas);
        String str = Base64.encodeToString(dest, Base64.DEFAULT);

        int rs;
        try {
            // mGpService is not null-checked here, so the service must be bound before printing
            // starts.
            rs = mGpService.sendLabelCommand(mPrinterId, str);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            // A failed send reports once and stops; no next page is queued, so the rest of the job
            // is dropped.
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                if (mIPrinterResult != null) {
                    // Callbacks and paging use mCurPrintLabel, not the label parameter, which only
                    // supplies the printed content.
                    mIPrinterResult.onPrint(false, mCurPrintLabel, GpCom.getErrorText(r));
                }
            } else {
                if (mIPrinterResult != null) {
                    mIPrinterResult.onPrint(true, mCurPrintLabel, "");
                }
                // Paging example: a 3-page job prints page 1, advances to page 2 and posts again
                // after 500 ms, and repeats until isPrintOver is true.
                if (!mCurPrintLabel.isPrintOver()){
                    mCurPrintLabel.setNextPage();
                    mPrintHandler.sendEmptyMessageDelayed(PRINT_LABEL, 500);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (mIPrinterResult != null) {
                mIPrinterResult.onPrint(false, mCurPrintLabel, e.getMessage());
            }
        }
    }
    public void printLabel(LabelBean label) {
        // Builds one 70x50 page: the QR code at the top left, text lines to its right, the
        // receiver and address below, and a page counter at the bottom right.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(70, 50);
        tsc.addGap(1);
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addReference(0, 0);
        tsc.addTear(EscCommand.ENABLE.ON);
        tsc.addCls();
        tsc.addQRCode(20, 20, LabelCommand.EEC.LEVEL_L, 7, LabelCommand.ROTATION.ROTATION_0, label.getUrl());
        // Plain string concatenation would print "null" for a missing name, so an empty value is
        // replaced with "" on the label itself before use.
        if (TextUtil.isEmpty(label.getWuliu_name())){
            label.setWuliu_name("");
        }
        tsc.addText(210, 20, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2,
                label.getWuliu_name() + "");
        tsc.addText(210, 80, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "单号: " + label.getNo());
        tsc.addText(210, 125, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "货号: " + label.getHuo_hao());
        tsc.addText(210, 170, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "规格: " + label.getFormat());
        tsc.addText(20, 240, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                label.getRcv_name_phone());
        tsc.addText(20, 290, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "地址: " + label.getAddress());
        // Prints the position in the job, for example "2/3" on the second of three pages.
        tsc.addText(470, 355, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                label.getCurPage() + "/" + label.getPage());
        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        Vector<Byte> datas = tsc.getCommand();
        byte[] dest = GpUtils.ByteTo_byte(datas);
        String str = Base64.encodeToString(dest, Base64.DEFAULT);

        int rs;
        try {
            // Sending, error mapping and paging follow the same steps as printLabel4030.
            rs = mGpService.sendLabelCommand(mPrinterId, str);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                if (mIPrinterResult != null) {
                    mIPrinterResult.onPrint(false, mCurPrintLabel, GpCom.getErrorText(r));
                }
            } else {
                if (mIPrinterResult != null) {
                    mIPrinterResult.onPrint(true, mCurPrintLabel, "");
                }
                if (!mCurPrintLabel.isPrintOver()){
                    mCurPrintLabel.setNextPage();
                    mPrintHandler.sendEmptyMessageDelayed(PRINT_LABEL, 500);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (mIPrinterResult != null) {
                mIPrinterResult.onPrint(false, mCurPrintLabel, e.getMessage());
            }
        }
    }

    /**
     * onConnect reports the result of opening the port; onStatus reports a live status query or a
     * query that could not be sent.
     */
    public interface IPrinterStatus {
        /**
         * errorInfo holds the status text even on success, for example "打印机正常".
         */
        void onStatus(boolean status, String errorInfo);
        void onConnect(boolean isSuccess);
    }

    /**
     * Called once for each page sent, with the job's label and either an empty string or the error
     * text.
     */
    public interface IPrinterResult {
        void onPrint(boolean isSuccess, LabelBean label, String errorInfo);
    }

    /**
     * Handles exactly one status broadcast for each checkPrinterStatus call, then unregisters
     * itself.
     */
    private BroadcastReceiver mPrintStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.device.real.status")) {
                // A missing extra defaults to 16, the 0x10 bit, so it is reported as "查询超时".
                int status = intent.getIntExtra("action.printer.real.status", 16);
                boolean isSuccess;
                if (status == 0) {
                    printerStatusStr = "打印机正常";
                    isSuccess = true;
                } else {
                    // Each set bit appends its text in bit order; for example status 3 gives "打印机
                    // 脱机缺纸" with isSuccess false.
                    printerStatusStr  = "打印机 ";
                    if ((status & 1) > 0) {
                        printerStatusStr  += "脱机";
                    }
                    if ((status & 2) > 0) {
                        printerStatusStr  += "缺纸";
                    }
                    if ((status & 4) > 0) {
                        printerStatusStr += "打印机开盖";
                    }
                    if ((status & 8) > 0) {
                        printerStatusStr  += "打印机出错";
                    }
                    if ((status & 0x10) > 0) {
                        printerStatusStr += "查询超时";
                    }
                    isSuccess = false;
                }
                if (mIPrinterStatus != null) {
                    mIPrinterStatus.onStatus(isSuccess, printerStatusStr);
                }
                // Unregisters the receiver so the next checkPrinterStatus call can register it
                // again and receive one result.
                context.unregisterReceiver(mPrintStatusBroadcastReceiver);
            }
        }
    };
}
