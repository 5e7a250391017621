/*
 * Prints a list of goods labels one after another and shows each row's result. start copies the
 * goods into the intent, and initData reads them back and builds one state text per row. printNext
 * moves mCurIndex forward, marks the row, and hands a new LabelBean to PrinterManager. The result
 * callback records the outcome and posts the next printNext, so only one label is in progress at a
 * time. initData uses views found in initViews, so it must run after it.
 */
package allelin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;

import java.util.ArrayList;
import java.util.List;

import allelin.bean.SimpleGoodsBean;
import allelin.printer.PrinterManager;

/**
 * Prints the selected goods' labels one after another and shows each row's result. PrinterManager
 * keeps a single current label and callback, so the next label starts only when the previous one
 * has reported.
 */
public class BatchPrintActivity extends BaseActivity {
    /**
     * Intent key: start writes an ArrayList under it, and initData reads it back with
     * getSerializableExtra.
     */
    private static final String EXTRA_GOODS = "goods";

    private TitlePanelLayout mLayoutTitle;
    private TextView mTextViewStatus;
    private RecyclerView mRecyclerView;

    private List<SimpleGoodsBean> mGoodsList;
    // One state text per row, "" until the row is reached
    private String[] mStates;
    private PrintAdapter mAdapter;

    /**
     * Starts at -1 so the first printNext moves it to row 0. It never goes down, so each row is
     * printed at most once per screen.
     */
    private int mCurIndex = -1;
    /**
     * The label in progress. The callback compares against it by reference, and it is set to null
     * after the last row so any later report is dropped.
     */
    private LabelBean mCurLabel;
    /**
     * Failures are not counted on their own. The summary derives them as rows minus successes,
     * e.g. 5 rows with 3 successes show 成功3个，失败2个.
     */
    private int mSuccessCount;
    /**
     * Created with the activity on the main thread, so posted steps run on the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * The copy gives putExtra a Serializable ArrayList whatever list type the caller passes. A
     * null list becomes empty, which initData shows as 未选择商品.
     */
    public static void start(Context context, List<SimpleGoodsBean> list) {
        ArrayList<SimpleGoodsBean> goods = new ArrayList<>();
        if (list != null) {
            goods.addAll(list);
        }
        Intent intent = new Intent(context, BatchPrintActivity.class);
        intent.putExtra(EXTRA_GOODS, goods);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_activity_batch_print;
    }

    @Override
    public String getName() {
        return BatchPrintActivity.class.getName();
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void initViews() {
        mLayoutTitle = (TitlePanelLayout) findView(R.id.tpl_title);
        mTextViewStatus = (TextView) findView(R.id.tv_batch_status);
        mRecyclerView = (RecyclerView) findView(R.id.recv_print);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void bindEvents() {
        mLayoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        mGoodsList = (List<SimpleGoodsBean>) getIntent().getSerializableExtra(EXTRA_GOODS);
        // The extra can be absent when the screen is started without start; an empty list keeps
        // the adapter and the state array valid.
        if (mGoodsList == null) {
            mGoodsList = new ArrayList<>();
        }
        // Sized from the same list the adapter shows, so onBindViewHolder can index mStates with
        // any adapter position.
        mStates = new String[mGoodsList.size()];
        for (int i = 0; i < mStates.length; i++) {
            mStates[i] = "";
        }
        mAdapter = new PrintAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // With no goods, printNext is never called and mCurIndex stays at -1.
        if (mGoodsList.isEmpty()) {
            mTextViewStatus.setText("未选择商品");
            return;
        }
        printNext();
    }

    /**
     * Starts the label of the next row, or shows the summary when all rows have reported.
     */
    private void printNext() {
        mCurIndex++;
        // Example with 3 rows: calls 1 to 3 print rows 0, 1 and 2, and the fourth call reaches 3
        // >= 3 and shows the summary.
        if (mCurIndex >= mGoodsList.size()) {
            mCurLabel = null;
            mTextViewStatus.setText("打印完成：成功" + mSuccessCount + "个，失败" + (mGoodsList.size() - mSuccessCount) + "个");
            return;
        }
        mTextViewStatus.setText("正在打印 " + (mCurIndex + 1) + "/" + mGoodsList.size());
        // The row is marked before the print call, so it reads 打印中 until the callback replaces its
        // text.
        mStates[mCurIndex] = "打印中";
        mAdapter.notifyItemChanged(mCurIndex);

        SimpleGoodsBean item = mGoodsList.get(mCurIndex);
        // Made as the single print makes it: QR content, code under it, one page
        mCurLabel = new LabelBean(item.getQCode(), item.getCode(), 1);
        PrinterManager.getInstance().startPrintLabel(mCurLabel, new PrinterManager.IPrinterResult() {
            @Override
            public void onPrint(boolean isSuccess, LabelBean label, String errorInfo) {
                // Only the label in progress counts
                if (label != mCurLabel) {
                    return;
                }
                // Only a success raises the count; a failure only changes the row text, and the
                // summary derives the failure count from the total.
                if (isSuccess) {
                    mSuccessCount++;
                }
                mStates[mCurIndex] = isSuccess ? "已打印" : "失败";
                mAdapter.notifyItemChanged(mCurIndex);
                // Posted so PrinterManager finishes with this label before the next one replaces
                // it; stops when the screen is closed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the screen is finishing, no further label is started and the
                        // summary is never shown.
                        if (!isFinishing()) {
                            printNext();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the activity's mGoodsList and mStates directly; initData sets both before the adapter
     * is attached.
     */
    class PrintAdapter extends RecyclerView.Adapter<PrintHolder> {

        @Override
        public PrintHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BatchPrintActivity.this).inflate(R.layout.layout_item_batch_print, parent, false);
            return new PrintHolder(view);
        }

        @Override
        public void onBindViewHolder(PrintHolder holder, int position) {
            SimpleGoodsBean item = mGoodsList.get(position);
            holder.tv_goods_name.setText(item.getName());
            holder.tv_goods_code.setText(item.getCode());
            // Shows "" for rows not reached yet, then 打印中, then 已打印 or 失败.
            holder.tv_print_state.setText(mStates[position]);
        }

        @Override
        public int getItemCount() {
            return mGoodsList.size();
        }
    }

    static class PrintHolder extends RecyclerView.ViewHolder {
        TextView tv_goods_name;
        TextView tv_goods_code;
        TextView tv_print_state;

        PrintHolder(View itemView) {
            super(itemView);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_code = (TextView) itemView.findViewById(R.id.tv_goods_code);
            tv_print_state = (TextView) itemView.findViewById(R.id.tv_print_state);
        }
    }
}
