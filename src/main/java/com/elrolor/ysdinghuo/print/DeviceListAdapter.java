/*
 * Adapts a list of printer rows to a RecyclerView. Each row shows the printer's name and address,
 * plus a marker when it is selected. The hosting screen supplies the rows through addDatas and
 * hears taps through OnItemClickListener, which receives the row's adapter position.
 */
package com.elrolor.ysdinghuo.print;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolor.ysdinghuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer rows: name, address and whether it is the selected one.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private final Context context;
    /**
     * Owned by the adapter. getDatas hands out this same list, so a caller that changes it must
     * notify the adapter itself.
     */
    private final List<BluetoothDeviceBean> datas = new ArrayList<>();
    private OnItemClickListener listener;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addDatas(List<BluetoothDeviceBean> list) {
        // Rows are appended, not replaced, and duplicates are kept. The whole list redraws after
        // each call.
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public List<BluetoothDeviceBean> getDatas() {
        return datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BluetoothDeviceBean bean = datas.get(position);
        holder.tvName.setText(bean.getName());
        holder.tvAddress.setText(bean.getAddress());
        // The state label is shown only on rows whose select flag is true and is hidden on all
        // others.
        holder.tvState.setVisibility(bean.isSelect() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than bind time, so it stays right
                    // after inserts. It can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed.
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvAddress, tvState;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_device_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_device_address);
            tvState = (TextView) itemView.findViewById(R.id.tv_device_state);
        }
    }
}
