/*
 * Lists Bluetooth devices and connects the one tapped as the printer. initData refreshes the
 * connection header, lists the bonded devices, registers mFindReceiver for found devices and
 * starts discovery. addDevice drops duplicate addresses. connect shows a loading dialog and asks
 * PrinterManager to connect; its callbacks refresh the header from PrinterManager's current MAC
 * address, device and status text. onDestroy cancels discovery and unregisters the receiver.
 */
package allelin.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import allelin.BaseActivity;

/**
 * Bluetooth printers, paired ones first and then those discovery finds. A tap connects one
 * through PrinterManager; the connected printer and its status text are shown above the list.
 */
@SuppressLint("MissingPermission")
public class BlueToothPrinterListActivity extends BaseActivity {
    /**
     * true from the settings icon and the settings screen, false from the print prompt
     */
    private static final String EXTRA_FROM_SETTING = "from_setting";

    private TitlePanelLayout mLayoutTitle;
    private TextView mTextViewConnect;
    private TextView mTextViewStatus;
    private TextView mTextViewDisconnect;
    private RecyclerView mRecyclerView;

    /**
     * Decides whether a successful connect closes the screen. Read in initData, and true when the
     * extra is absent.
     */
    private boolean isFromSetting;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The receiver is registered only when the phone has a Bluetooth adapter, so onDestroy checks
     * this flag before unregistering.
     */
    private boolean isReceiverRegistered;
    /**
     * Bonded devices come first, then devices in the order discovery reports them.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<>();
    private DeviceAdapter mAdapter;

    public static void start(Context context, boolean isFromSetting) {
        Intent intent = new Intent(context, BlueToothPrinterListActivity.class);
        intent.putExtra(EXTRA_FROM_SETTING, isFromSetting);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_activity_printer_list;
    }

    @Override
    public String getName() {
        return BlueToothPrinterListActivity.class.getName();
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void initViews() {
        mLayoutTitle = (TitlePanelLayout) findView(R.id.tpl_title);
        mTextViewConnect = (TextView) findView(R.id.tv_connect_printer);
        mTextViewStatus = (TextView) findView(R.id.tv_printer_status);
        mTextViewDisconnect = (TextView) findView(R.id.tv_disconnect);
        mRecyclerView = (RecyclerView) findView(R.id.recv_printers);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindEvents() {
        mLayoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextViewDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is refreshed right after the call, so it shows the state
                // PrinterManager holds once disconnectPrinter returns.
                PrinterManager.getInstance().disconnectPrinter(BlueToothPrinterListActivity.this);
                refreshConnect();
            }
        });
    }

    @Override
    public void initData() {
        isFromSetting = getIntent().getBooleanExtra(EXTRA_FROM_SETTING, true);
        // Runs before the adapter check, so the header is filled in even on a phone without
        // Bluetooth.
        refreshConnect();

        // No Bluetooth on the phone: the list stays empty.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return;
        }
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                addDevice(device);
            }
        }
        // Registered before discovery starts, so devices found at once still reach addDevice.
        registerReceiver(mFindReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        isReceiverRegistered = true;
        // A discovery already in progress is stopped first, so the scan started next is a new one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Adds the device unless one with the same address is listed.
     */
    private void addDevice(BluetoothDevice device) {
        // The found broadcast's device extra may be missing, which gives null here.
        if (device == null) {
            return;
        }
        for (BluetoothDevice d : mDevices) {
            // Compared by address, so a paired printer that discovery finds again is not listed
            // twice.
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
        // Refreshes the whole list on every addition.
        mAdapter.notifyDataSetChanged();
    }

    private void connect(BluetoothDevice device) {
        // Stays up until onConnect dismisses it.
        LoadingDialog.Build(this).setContent("正在连接").show();
        PrinterManager.getInstance().connectPrinter(device, this, new PrinterManager.IPrinterStatus() {
            @Override
            public void onStatus(boolean status, String errorInfo) {
                // Status reports only refresh the header; only onConnect dismisses the dialog or
                // closes the screen.
                refreshConnect();
            }

            @Override
            public void onConnect(boolean isSuccess) {
                // PrinterManager shows the error itself when the connect fails.
                LoadingDialog.dismissDialog();
                refreshConnect();
                // Opened from settings, the screen stays open after a successful connect, so the
                // user sees the new header.
                if (isSuccess && !isFromSetting) {
                    // Opened from the print prompt: back to printing
                    finish();
                }
            }
        });
    }

    /**
     * Shows the connected printer and its last status text, or that none is connected.
     */
    private void refreshConnect() {
        // An empty MAC address is treated as no printer connected, whatever PrinterManager's
        // device holds.
        String mac = PrinterManager.getInstance().getmCurBluetoothMac();
        if (TextUtil.isEmpty(mac)) {
            mTextViewConnect.setText("未连接打印机");
            mTextViewStatus.setText("");
            mTextViewDisconnect.setVisibility(View.GONE);
            return;
        }
        // The device may be null or have no name; then only the address is shown, otherwise the
        // name followed by the address in parentheses.
        BluetoothDevice device = PrinterManager.getInstance().getConnectDevice();
        String name = device == null ? null : device.getName();
        mTextViewConnect.setText(TextUtil.isEmpty(name) ? mac : name + " (" + mac + ")");
        mTextViewStatus.setText(PrinterManager.getInstance().getPrinterStatusStr());
        mTextViewDisconnect.setVisibility(View.VISIBLE);
    }

    private final BroadcastReceiver mFindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only found-device broadcasts are handled; any other action is ignored.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(device);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Discovery started in initData is stopped when the screen goes away.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // Reset after unregistering, so the receiver is not unregistered twice.
        if (isReceiverRegistered) {
            unregisterReceiver(mFindReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {

        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BlueToothPrinterListActivity.this).inflate(R.layout.layout_item_printer, parent, false);
            return new DeviceHolder(view);
        }

        @Override
        public void onBindViewHolder(final DeviceHolder holder, int position) {
            BluetoothDevice device = mDevices.get(position);
            String name = device.getName();
            // Devices that report no name show 未知设备 with their address below.
            holder.tv_printer_name.setText(TextUtil.isEmpty(name) ? "未知设备" : name);
            holder.tv_printer_mac.setText(device.getAddress());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, and a tap on a row being removed is
                    // ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        connect(mDevices.get(pos));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDevices.size();
        }
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView tv_printer_name;
        TextView tv_printer_mac;

        DeviceHolder(View itemView) {
            super(itemView);
            tv_printer_name = (TextView) itemView.findViewById(R.id.tv_printer_name);
            tv_printer_mac = (TextView) itemView.findViewById(R.id.tv_printer_mac);
        }
    }
}
