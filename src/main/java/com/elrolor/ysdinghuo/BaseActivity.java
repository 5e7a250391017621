/*
 * Base for the app's activities: it fixes the order of setup in onCreate, the matching teardown,
 * and some shared behaviour. onCreate binds the printer service, injects views, starts page
 * statistics, reads the signed-in user and applies the translucent status flag. It then calls the
 * subclass hooks initViews, bindEvents and initData in that order, choosing the status bar color
 * between initViews and bindEvents. From its first onResume until onDestroy the activity is
 * registered as a ShouldProcessListener, through which unlogin sends the user to the login page.
 * onDestroy unbinds the service, removes the listener, cancels Rx subscriptions and ends page
 * statistics.
 */
package com.elrolor.ysdinghuo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.githang.statusbar.StatusBarCompat;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;
import com.elrolor.hdbaselibrary.common.toast.OsInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.yunshllibrary.manager.MActivityManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.HashSet;
import java.util.Set;

import org.xutils.x;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * @des 基类activity
 */
public abstract class BaseActivity extends AppCompatActivity implements ShouldProcessListener {

    /**
     * 打印服务
     */
    public GpService mGpService = null;
    /**
     * Set only once connection() has run, and onDestroy unbinds only when it is set. When onCreate
     * finishes early for StartActivity, it stays null and no unbind happens.
     */
    private PrinterServiceConnection conn = null;


    /**
     * Created lazily by addSubscription and unsubscribed from onDestroy through unSub.
     */
    protected CompositeSubscription mSubscriptions;
    /**
     * Snapshot of the signed-in user taken once in onCreate, before initViews. A null value is
     * treated like a buyer when choosing the status bar color.
     */
    protected UserInfoBean userInfoBean;


    /**
     * Sets or clears only the translucent-status bit and leaves all other window flags as they
     * were. Does nothing below API 19.
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        // BIND_AUTO_CREATE starts the print service when needed. The proxy arrives asynchronously
        // in onServiceConnected, so mGpService is still null right after onCreate.
        bindService(intent, conn, Context.BIND_AUTO_CREATE); // bindService

    }

    /**
     * Keeps mGpService pointing at the bound print service and sets it to null when the service
     * disconnects, so users of the field need a null check.
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this instanceof StartActivity) {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                // Activity was brought to front and not created,
                // Thus finishing this will get us to the last viewed activity
                finish();
                return;
            }
        }

        connection();

        // xUtils injection handles annotations such as @ContentView and sets the layout, so it has
        // to run before initViews looks up views.
        x.view().inject(this);
        // The statistics page key is getName(), or the class name when that is null or empty.
        // onDestroy applies the same rule, so the start and end calls match.
        if (TextUtil.isNotEmpty(getName())) {
            StatService.onPageStart(this, getName());
        } else {
            StatService.onPageStart(this, getClass().getName());
        }
        userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();
        setStatus();

        initViews();

        // On API 23 and later the color depends on the user: non-buyers get a fixed accent color,
        // while buyers and a missing user get white. On API 21–22 the same choice applies only on
        // ROMs detected by OsInfoUtil. Elsewhere, and below 21, only the light status bar style is
        // set. Any exception is printed and setup continues.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if ((userInfoBean != null) && !userInfoBean.isBuyer())
                    StatusBarCompat.setStatusBarColor(this, Color.parseColor("#20ade5"), true);
                else
                    StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (OsInfoUtil.checkIsMeizuRom() || OsInfoUtil.isMIUI()) {

                        if ((userInfoBean != null) && !userInfoBean.isBuyer())
                            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#20ade5"), true);
                        else
                            StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
                    } else {
                        StatusBarCompat.setLightStatusBar(this.getWindow(), true);
                    }
                } else {
                    StatusBarCompat.setLightStatusBar(this.getWindow(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after initViews and the status bar, so listeners are attached to views that already
        // exist, and initData runs last.
        bindEvents();
        initData();


    }

    public void setStatus() {
        setTranslucentStatus(this, isBar());

    }

    /**
     * 根布局是否顶部跟随系统状态栏
     */
    public abstract boolean isBar();


    /*
     * 初始化view
     */
    public abstract void initViews();

    /**
     * 设置监听
     */
    public abstract void bindEvents();

    /**
     * 初始化数据
     */
    public abstract void initData();

    public abstract String getName();//设置活动名称 统计管理使用

    @Override
    protected void onDestroy() {
        if (conn != null) {
            unbindService(conn);// unBindService
        }

        // The cleanup after super undoes the listener registration made in onResume and cancels
        // every subscription added through addSubscription.
        super.onDestroy();
        YSSDK.removeShouldProcessListener(this);
        /**
         * 取消订阅
         */
        unSub();

        if (TextUtil.isNotEmpty(getName())) {
            StatService.onPageEnd(this, getName());
        } else {
            StatService.onPageEnd(this, getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        YSSDK.addShouldProcessListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkLost() {
    }

    /**
     * A subscription added after unSub goes into the already-unsubscribed CompositeSubscription,
     * which RxJava 1 unsubscribes immediately rather than keeping.
     */
    protected void addSubscription(Subscription subscription) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    /**
     * The isUnsubscribed check makes repeated calls do nothing.
     */
    protected synchronized void unSub() {
        if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
        }
    }


    /**
     * Hook that onActivityResult calls after a successful login result; empty by default.
     */
    public void refreshData() {

    }

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, before calling
     * refreshData.
     */
    public static final int REQUEST_LOGIN = 0x8ae;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            refreshData();
        }
    }

    /**
     * Opens the web login page, finishes this activity and asks MActivityManager to remove
     * WebNoTitleActivity; statusCode is not used.
     */
    @Override
    public void unlogin(int statusCode) {
        //未登录，跳转webView的登录页
        startActivity(new Intent(this, LoginWebActivity.class));
        finish();

        MActivityManager.getInstance().delACT(WebNoTitleActivity.class);//杀死主页activity

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击空白区域 自动隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Acts only on ACTION_DOWN and reads the focus before dispatch; the event is always
            // passed on, so the tapped view still receives it.
            View v = getCurrentFocus();
            if (HideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时是不需要隐藏的
     *
     * @param v
     * @param event
     * @return
     */
    private boolean HideKeyboard(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the tap lies outside its
        // window box; any other focus returns false. The comparisons are strict, so edge taps
        // count as outside. An EditText at (10,100) sized 200x50 keeps the keyboard only for x
        // strictly between 10 and 210 and y strictly between 100 and 150, so a tap at (5,120)
        // hides it.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Replaces the user's push tags with an environment tag and the company id as text; a null
     * user leaves the tags unchanged. A release build with company id 42 sends {prod, 42}, with 0
     * as the sequence number passed to JPush.
     */
    public void setPushTag(UserInfoBean userInfoBean) {
        if (userInfoBean == null) {
            return;
        }
        Set<String> tags = new HashSet<>();

        if (UrlConstants.isDev) {
            tags.add("test");
        } else {
            tags.add("prod");
        }

        tags.add("" + userInfoBean.getCompany_id_());


        JPushInterface.setTags(this, 0, tags);
    }
}
