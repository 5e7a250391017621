package allelin;

import android.view.View;

/**
 * Base screen of the label-printing pages. getLayout() is set as the content before initViews
 * runs; everything else (initViews, bindEvents, initData, isBar, getName, unlogin) is the life of
 * com.elrolor.ysdinghuo.BaseActivity.
 */
public abstract class BaseActivity extends com.elrolor.ysdinghuo.BaseActivity {

    /**
     * 页面布局
     */
    public abstract int getLayout();

    /**
     * The parent's onCreate calls setStatus right before initViews, so the content is in place
     * when the views are looked up.
     */
    @Override
    public void setStatus() {
        setContentView(getLayout());
        super.setStatus();
    }

    protected View findView(int id) {
        return findViewById(id);
    }
}
