/*
 * Finds nearby Bluetooth printers, connects one through a bound print service, and remembers the
 * connected printer for the next visit. initData binds GpPrintService, registers the status
 * receiver, reads port states from the launching intent, restores the saved device into the first
 * list and starts discovery. Found devices whose names contain "Printer" but not "BLE" are
 * appended to that same list. Tapping a row either closes port 0 and clears the saved device, or
 * opens port 0 over Bluetooth to that row's address. The service reports back through an
 * "action.connect.status" broadcast; status 5 selects the matching row and stores its JSON under
 * "device", which initData reads back later.
 */
package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdhlibrary.webapp.YSDHWebView;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@ContentView(R.layout.layout_activity_scan_print)
public class ScanPrintActivity extends BaseActivity {

    /**
     * One key serves two extras: the boolean array of port open states passed in to this screen,
     * and the int status carried by the connection broadcast.
     */
    public static final String CONNECT_STATUS = "connect.status";

    private Animation mAnimation;
    @ViewInject(R.id.iv_scan)
    ImageView iv_scan;
    private BluetoothAdapter mBluetoothAdapter;

    @ViewInject(R.id.tpl_title)
    TitlePanelLayout tpl_title;
    @ViewInject(R.id.recv_devices)
    RecyclerView recv_devices;
    @ViewInject(R.id.recv_devices1)
    RecyclerView recv_devices1;
    @ViewInject(R.id.webview)
    YSDHWebView webview;

    @Override
    public String getName() {
        return null;
    }



    private final static String DEBUG_TAG = "ScanPrintActivity";

    /**
     * One PortParameters per printer slot, 0 to 19, filled by initPortParam from the stored port
     * settings plus the open flags from the intent.
     */
    private PortParameters mPortParam[] = new PortParameters[20];
    private ScanPrintActivity.PrinterServiceConnection conn = null;
    private GpService mGpService = null;
    /**
     * Row position of the last tapped device, used here only to index mPortParam for the log line
     * in connectOrDisConnectToDevice.
     */
    private int mPrinterId = 0;
    /**
     * Device of the last connect attempt; the status receiver finds the row to select by matching
     * this device's address.
     */
    private BluetoothDevice mConnectDevice;
    /**
     * Printer restored from saved preferences, or null when nothing was saved; discovery results
     * with its address are dropped so it is not listed twice.
     */
    BluetoothDeviceBean bluetoothDeviceBean ;

    private void initPortParam()
    {
        // state[i] is read for every slot up to 19, so the caller needs to pass an array of at
        // least 20 entries under CONNECT_STATUS.
        boolean[] state = getIntent().getBooleanArrayExtra(CONNECT_STATUS);

        for (int i = 0; i < 20; i++) {
            PortParamDataBase database = new PortParamDataBase(this);
            mPortParam[i] = database.queryPortParamDataBase("" + i);

            mPortParam[i].setPortOpenState(state[i]);
        }


    }
    @Override
    public void initData() {
            // Binding completes asynchronously in PrinterServiceConnection, so mGpService stays
            // null until onServiceConnected has run.
            connection();
        registerBroadcast();
        initPortParam();
        tpl_title.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanPrintActivity.this.finish();
            }
        });
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the system to prompt the user to turn Bluetooth on; the setup below carries on
        // without waiting for the answer.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for both the found and the discovery-finished actions
        // and tells them apart by action string.
        registerReceiver(mFindBlueToothReceiver, filter);
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mFindBlueToothReceiver, filter);
        recv_devices.setLayoutManager(new LinearLayoutManager(this));
        recv_devices1.setLayoutManager(new LinearLayoutManager(this));
               // adapter backs recv_devices and receives both the restored printer and the scan
               // results; adapter1 backs recv_devices1.
               adapter = new DeviceListAdapter(this);
        adapter1 = new DeviceListAdapter(this);
              recv_devices.setAdapter(adapter);
        recv_devices1.setAdapter(adapter1);
        // The status receiver writes this JSON on a successful connection and the tap handlers set
        // it to empty on disconnect, so an empty value means no remembered printer.
        String devices = ShareDataManager.getInstance().getPara("device");

        List<BluetoothDeviceBean> ad = new ArrayList<>();
        if(TextUtil.isNotEmpty(devices)){
            bluetoothDeviceBean = new Gson().fromJson(devices,new TypeToken<BluetoothDeviceBean>() {
            }.getType());
            // The restored row is shown as selected because it was stored only after a successful
            // connection.
            bluetoothDeviceBean.setSelect(true);
            ad.add(bluetoothDeviceBean);
            adapter.addDatas(ad);
        }

        adapter1.setListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The tapped row toggles and every other row is deselected, so at most one row in
                // this list ends up selected.
                for(int i = 0 ;i <adapter1.getDatas().size();i++){
                    if(i==position){
                        // Tapping an already selected row forgets the saved device, deselects it
                        // and closes port 0, the same slot connectOrDisConnectToDevice opens.
                        if(adapter1.getDatas().get(position).isSelect()){
                            ShareDataManager.getInstance().save(ScanPrintActivity.this,"device","");
                            adapter1.getDatas().get(position).setSelect(false);
                            adapter1.notifyDataSetChanged();
                            try {
                                mGpService.closePort(0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else{
                            // The dialog is closed by connectOrDisConnectToDevice on SUCCESS or
                            // DEVICE_ALREADY_OPEN, or later by the status receiver.
                            LoadingDialog.Build(ScanPrintActivity.this).setContent("正在连接").show();
                            connectOrDisConnectToDevice(position,adapter1.getDatas().get(position).getDevice());
                        }
                    }else{
                        adapter1.getDatas().get(i).setSelect(false);
                    }
                }
                adapter1.notifyDataSetChanged();
            }
        });

        adapter.setListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                ToastManager.getInstance().showToast("正在连接..");
                // A 1 ms timer on the io scheduler, observed on the main thread, runs the toggle
                // loop in a later main-thread message, after the toast call has returned.
                Observable.timer(1, TimeUnit.MILLISECONDS, Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                for(int i = 0 ;i <adapter.getDatas().size();i++){
                                    if(i==position){
                                        // Same toggle as the second list but without a loading
                                        // dialog; the row becomes selected only when status 5
                                        // arrives.
                                        if(adapter.getDatas().get(position).isSelect()){
                                            adapter.getDatas().get(position).setSelect(false);
                                            ShareDataManager.getInstance().save(ScanPrintActivity.this,"device","");
                                            adapter.notifyDataSetChanged();
                                            try {
                                                mGpService.closePort(0);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        } else{
                                            connectOrDisConnectToDevice(position,adapter.getDatas().get(position).getDevice());
                                        }
                                    }else{
                                        adapter.getDatas().get(i).setSelect(false);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        });

        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the spinning scan icon; the discovery-finished broadcast stops it.
                mAnimation = AnimationUtils.loadAnimation(ScanPrintActivity.this, R.anim.rotaterepeat);
                iv_scan.startAnimation(mAnimation);
                // The restored device row stays, since scan results for that address are skipped
                // while bluetoothDeviceBean is set.
                adapter.getDatas().clear();
                if (bluetoothDeviceBean != null) {
                    adapter.getDatas().add(bluetoothDeviceBean);
                }
                discoveryDevice();
            }
        });
        // The first scan starts as soon as the screen is set up, with no tap needed.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        iv_scan.startAnimation(mAnimation);
        ToastManager.getInstance().showToast("正在搜索");
        discoveryDevice();

    }

    //选择打印的链接设备
    void connectOrDisConnectToDevice(int ID, BluetoothDevice device) {
        // ID is a row position in whichever list was tapped, not a printer slot; the port opened
        // is always slot 0.
        mPrinterId = ID;
        mConnectDevice = device;
        int rel = GpCom.ERROR_CODE.FAILED.ordinal();
        Log.e(DEBUG_TAG, String.valueOf(mPortParam[mPrinterId].getPortOpenState()));
        try {
            // always opens printer slot 0 as a Bluetooth port
            rel = mGpService.openPort(0, PortParameters.BLUETOOTH, device.getAddress(), 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // rel is read as a GpCom.ERROR_CODE ordinal. If openPort throws, rel keeps FAILED. A value
        // outside the enum throws ArrayIndexOutOfBoundsException.
        GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
        Log.e(DEBUG_TAG, "result :" + r);
        // SUCCESS and DEVICE_ALREADY_OPEN close the dialog, while any other code shows its error
        // text. For example, a SUCCESS ordinal closes the dialog, but the row is marked only when
        // the status broadcast later reports 5.
        if (r != GpCom.ERROR_CODE.SUCCESS) {
            if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                LoadingDialog.dismissDialog();
            }  else {
                ToastManager.getInstance().showToast(GpCom.getErrorText(r));
            }
        } else {
            LoadingDialog.dismissDialog();
        }
    }
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Skips the restored printer so a rescan does not add a second row with the same
                // address.
                if (bluetoothDeviceBean != null && device.getAddress().equals(bluetoothDeviceBean.getAddress())) return;

                // Keeps named printers only: "Desk Printer" is added, while "Printer BLE" and
                // devices with a null or empty name are skipped.
                if(TextUtil.isNotEmpty(device.getName())&&device.getName().contains("Printer")&&!device.getName().contains("BLE")){
                    List<BluetoothDeviceBean> ad = new ArrayList<>();
                    BluetoothDeviceBean bluetoothDeviceBean = new BluetoothDeviceBean();
                    bluetoothDeviceBean.setDevice(device);
                    bluetoothDeviceBean.setName(device.getName());
                    bluetoothDeviceBean.setAddress(device.getAddress());
                    ad.add(bluetoothDeviceBean);
                    adapter.addDatas(ad);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery has ended, so the spinning scan icon stops.
                iv_scan.clearAnimation();
            }
        }
    };

    /**
     * Cancelling first lets a rescan tap during an active discovery start a fresh one instead of
     * being ignored.
     */
    private void discoveryDevice() {
        if (mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.startDiscovery();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery is system-wide, so it is cancelled when this screen goes away.
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.cancelDiscovery();

        // Unregister broadcast listeners
        if (mFindBlueToothReceiver != null) {
            this.unregisterReceiver(mFindBlueToothReceiver);
        }
        // This receiver is registered by registerBroadcast during initData, so unregistering here
        // assumes initData has run.
        this.unregisterReceiver(PrinterStatusBroadcastReceiver);
        if (conn != null) {
            this.unbindService(conn);    // unbindService
        }
    }



    DeviceListAdapter adapter;
    DeviceListAdapter adapter1;

    private void connection() {

        // conn is kept in a field so onDestroy can unbind the same connection.
        conn = new ScanPrintActivity.PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        Log.i(DEBUG_TAG, "connection");
        bindService(intent, conn, Context.BIND_AUTO_CREATE); // bindService
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect.status");
        registerReceiver(PrinterStatusBroadcastReceiver, filter);
    }

    private BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (! "action.connect.status".equals(action)) {
                return;
            }

            // A missing extra defaults to 0 and is handled the same as no connection, which just
            // closes the dialog.
            int type = intent.getIntExtra(CONNECT_STATUS, 0);

            Log.d(DEBUG_TAG, "connect status " + type);
            // 0: no connection, 5: valid printer, 4: invalid printer
            if (type == 0) {
               LoadingDialog.dismissDialog();
            } else if (type == 5) {
                // The row is the one holding the device of the last tap, wherever a rescan has
                // put it since. Its JSON is what initData restores.
                for (BluetoothDeviceBean bean : adapter.getDatas()) {
                    // Rows are matched by address rather than position because a rescan can
                    // reorder or rebuild the list after the tap.
                    if (mConnectDevice != null && mConnectDevice.getAddress().equals(bean.getAddress())) {
                        ShareDataManager.getInstance().save(ScanPrintActivity.this,"device",new Gson().toJson(bean));
                        bean.setSelect(true);
                    }
                }
                ToastManager.getInstance().showToast("成功");
                adapter.notifyDataSetChanged();
                LoadingDialog.dismissDialog();
            } else if (type == 4) {
                LoadingDialog.dismissDialog();
            }
        }
    };

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(DEBUG_TAG, "onServiceDisconnected() called");
            // After the service drops, mGpService is null until a new connection is made.
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the GpService proxy; every openPort and closePort call in this
            // activity goes through this reference.
            mGpService = GpService.Stub.asInterface(service);
        }
    }
    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindEvents() {

    }
}
