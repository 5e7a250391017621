/*
 * Feeds a ListView of filter options by flattening a two-level list into one. setDatas copies each
 * entry and then its direct children into mItems and refreshes the list. getView binds the name
 * and a click handler that passes the entry to the OnItemClick listener.
 */
package allelin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrolor.ysdhlibrary.R;

import java.util.ArrayList;
import java.util.List;

import allelin.bean.GoodsFieldBean;

/**
 * Options of the home filter panel. Each entry is listed, followed by its child list when it has
 * one, so the "all" entry comes first and the server's brands or styles kept on it come after.
 */
public class GoodsFilterAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Flat list rebuilt by setDatas; positions in the ListView index into it directly.
     */
    private List<GoodsFieldBean> mItems = new ArrayList<>();
    private OnItemClick mListener;

    public GoodsFilterAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Expands one level only. For example, [all with children A, B] becomes [all, A, B], and
     * children of A would not be listed. A null list leaves the adapter empty.
     */
    public void setDatas(List<? extends GoodsFieldBean> datas) {
        mItems.clear();
        if (datas != null) {
            for (GoodsFieldBean bean : datas) {
                mItems.add(bean);
                if (bean.getChild() != null) {
                    mItems.addAll(bean.getChild());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GoodsFieldBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_label_filter, parent, false);
        }
        final GoodsFieldBean bean = mItems.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_filter_name);
        textView.setText(bean.getName());
        // The listener is set again on every bind because a recycled view must report the bean at
        // its new position, not the old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onItemClick(bean);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClick {
        void onItemClick(GoodsFieldBean bean);
    }
}
