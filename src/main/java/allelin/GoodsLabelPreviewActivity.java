/*
 * Shows one LabelBean passed in the intent and prints it on demand. initData fills the content
 * text and the code text from the label. Each button tap sends the same bean to PrinterManager,
 * and the callback writes the result to the result text and shows it as a toast.
 */
package allelin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;

import allelin.printer.PrinterManager;

/**
 * Preview of one goods label (the QR content and the code printed under it) with a print button
 * that shows the result PrinterManager reports.
 */
public class GoodsLabelPreviewActivity extends BaseActivity {
    /**
     * Intent key written by start and read in initData with getSerializableExtra.
     */
    private static final String EXTRA_LABEL = "label";

    private TitlePanelLayout mLayoutTitle;
    private TextView mTextViewUrl;
    private TextView mTextViewCode;
    private TextView mTextViewResult;
    private Button mButtonPrint;

    private LabelBean mLabel;

    public static void start(Context context, LabelBean label) {
        Intent intent = new Intent(context, GoodsLabelPreviewActivity.class);
        intent.putExtra(EXTRA_LABEL, label);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_activity_label_preview;
    }

    @Override
    public String getName() {
        return GoodsLabelPreviewActivity.class.getName();
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void initViews() {
        mLayoutTitle = (TitlePanelLayout) findView(R.id.tpl_title);
        mTextViewUrl = (TextView) findView(R.id.tv_label_url);
        mTextViewCode = (TextView) findView(R.id.tv_label_code);
        mTextViewResult = (TextView) findView(R.id.tv_print_result);
        mButtonPrint = (Button) findView(R.id.btn_print);
    }

    @Override
    public void bindEvents() {
        mLayoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButtonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
    }

    @Override
    public void initData() {
        mLabel = (LabelBean) getIntent().getSerializableExtra(EXTRA_LABEL);
        // Without a label, the text views keep their layout content and print does nothing.
        if (mLabel != null) {
            mTextViewUrl.setText(mLabel.getUrl());
            mTextViewCode.setText(mLabel.getFormat());
        }
    }

    private void print() {
        // Prevents handing a null label to PrinterManager when the screen was opened without one.
        if (mLabel == null) {
            return;
        }
        // Written before the call, so the text reads 正在打印 until the callback overwrites it.
        mTextViewResult.setText("正在打印");
        // PrinterManager reports once per printed page; a single-page label gives one result.
        PrinterManager.getInstance().startPrintLabel(mLabel, new PrinterManager.IPrinterResult() {
            @Override
            public void onPrint(boolean isSuccess, LabelBean label, String errorInfo) {
                // A failure appends PrinterManager's error text after the colon. Success shows no
                // detail.
                String result = isSuccess ? "打印成功" : "打印失败:" + errorInfo;
                mTextViewResult.setText(result);
                ToastManager.getInstance().showToast(result);
            }
        });
    }
}
