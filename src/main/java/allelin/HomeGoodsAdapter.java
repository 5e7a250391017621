/*
 * Adapter for the goods list of the label home, holding the rows in mDatas and one selection flag
 * per row in mSelects. setDatas replaces both lists, and addDatas appends to them; each new row
 * starts unselected. Tapping a row or its check flips its flag and reports the new state through
 * onSelectChange. getSelectGoodsList collects the selected rows in list order. The print button
 * reports its row's bean through onPrint.
 */
package allelin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.ui.YSCheckBox;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import allelin.bean.SimpleGoodsBean;

/**
 * Goods rows of the label home: name, code and type/brand/style, a check the row toggles and a
 * print button. The selection is kept here, one flag per row.
 */
public class HomeGoodsAdapter extends RecyclerView.Adapter<HomeGoodsAdapter.GoodsHolder> {
    private Context mContext;
    /**
     * Rows in display order. Adapter positions index it and mSelects alike.
     */
    private List<SimpleGoodsBean> mDatas = new ArrayList<>();
    // Same size and order as mDatas
    private List<Boolean> mSelects = new ArrayList<>();
    /**
     * Optional: without it, taps still toggle selection but nothing is reported.
     */
    private OnClickListener mListener;

    public HomeGoodsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the rows and clears the selection. A null list empties the adapter.
     */
    public void setDatas(List<SimpleGoodsBean> datas) {
        mDatas.clear();
        mSelects.clear();
        // addItems adds a false flag with every row, which keeps the two lists the same length.
        addItems(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends the rows, unselected.
     */
    public void addDatas(List<SimpleGoodsBean> datas) {
        // Flags of rows already listed are kept, so the selection survives appending a further
        // page.
        addItems(datas);
        notifyDataSetChanged();
    }

    /**
     * Shared by setDatas and addDatas so that rows and flags are always added together.
     */
    private void addItems(List<SimpleGoodsBean> datas) {
        if (datas == null) {
            return;
        }
        for (SimpleGoodsBean item : datas) {
            mDatas.add(item);
            mSelects.add(false);
        }
    }

    public void selectAll() {
        setAll(true);
    }

    public void cancelAll() {
        setAll(false);
    }

    /**
     * Changes every flag without calling onSelectChange; callers that track a count must update it
     * themselves.
     */
    private void setAll(boolean isSelected) {
        for (int i = 0; i < mSelects.size(); i++) {
            mSelects.set(i, isSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * 选中的商品，按列表顺序
     */
    public List<SimpleGoodsBean> getSelectGoodsList() {
        // Example: flags [true, false, true] return rows 0 and 2 in that order.
        List<SimpleGoodsBean> list = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mSelects.get(i)) {
                list.add(mDatas.get(i));
            }
        }
        return list;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_label_goods, parent, false);
        return new GoodsHolder(view);
    }

    @Override
    public void onBindViewHolder(final GoodsHolder holder, int position) {
        SimpleGoodsBean item = mDatas.get(position);
        holder.tv_goods_name.setText(item.getName());
        holder.tv_goods_code.setText(item.getCode());
        holder.tv_goods_field.setText(getFieldText(item));
        // Set on each bind because holders are recycled and would otherwise show another row's
        // check.
        holder.checkbox_goods.setChecked(mSelects.get(position));

        // The row and the check share one toggle; the position is read at tap time.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because the position given to onBindViewHolder can be stale
                // after the list changes.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                boolean isSelected = !mSelects.get(pos);
                mSelects.set(pos, isSelected);
                // Updates the check in place instead of rebinding the row.
                holder.checkbox_goods.setChecked(isSelected);
                if (mListener != null) {
                    // Only the new state is passed, not the row, so a listener can keep a running
                    // count.
                    mListener.onSelectChange(isSelected);
                }
            }
        };
        holder.itemView.setOnClickListener(toggle);
        holder.checkbox_goods.setOnCheckClickListener(toggle);

        holder.tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION is returned while the row is being removed; the tap is then ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onPrint(mDatas.get(pos));
                }
            }
        });
    }

    /**
     * Type, brand and style joined by " / ", blanks left out.
     */
    private String getFieldText(SimpleGoodsBean item) {
        // The separator is added only before the second and later kept fields, so there is none at
        // the ends. For example, type Shirt, an empty brand and style Slim give "Shirt / Slim".
        StringBuilder builder = new StringBuilder();
        for (String field : new String[]{item.getTypeName(), item.getBrandName(), item.getStyleName()}) {
            if (TextUtil.isNotEmpty(field)) {
                if (builder.length() > 0) {
                    builder.append(" / ");
                }
                builder.append(field);
            }
        }
        return builder.toString();
    }

    public static class GoodsHolder extends RecyclerView.ViewHolder {
        YSCheckBox checkbox_goods;
        TextView tv_goods_name;
        TextView tv_goods_code;
        TextView tv_goods_field;
        TextView tv_print;

        GoodsHolder(View itemView) {
            super(itemView);
            checkbox_goods = (YSCheckBox) itemView.findViewById(R.id.checkbox_goods);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_code = (TextView) itemView.findViewById(R.id.tv_goods_code);
            tv_goods_field = (TextView) itemView.findViewById(R.id.tv_goods_field);
            tv_print = (TextView) itemView.findViewById(R.id.tv_print);
        }
    }

    public interface OnClickListener {
        void onPrint(SimpleGoodsBean item);

        void onSelectChange(boolean isSelected);
    }
}
