/*
 * Shows short messages, either as system toasts inflated from a custom layout or, when
 * notifications look blocked, as dialogs. A singleton created on first getInstance holds the
 * current toast and both dialogs as shared state, so each new message cancels or dismisses the
 * previous one before showing. The text-only showToast re-posts its work to the main thread
 * through an RxJava Observable when called from another thread. The Activity overload first calls
 * haveNoPermission, which asks AppOpsManager through reflection whether posting notifications is
 * allowed, and uses a dialog only on certain ROMs detected by OsInfoUtil.
 */
package com.elrolor.hdbaselibrary.common.toast;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolor.hdbaselibrary.R;
import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ToastManager {

    private Toast toast;
    /**
     * Gravity applied to every toast built after setGravity is called; the default is centered.
     */
    private int gravity = Gravity.CENTER;
    private ToastDailog mDialog;
    private RichToastDialog mRichToastDialog;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public static ToastManager getInstance() {
        return ToastManagerHolder.manager;
    }

    private ToastManager() {
    }

    /**
     * The holder class delays construction until getInstance first touches it, and JVM class
     * initialization guarantees a single instance.
     */
    private static class ToastManagerHolder {
        public static final ToastManager manager = new ToastManager();
    }

    public void showToast(final String text) {
        if (TextUtil.isEmpty(text))
            return;
        // Toasts must be created on a Looper thread, so off the main thread the text is emitted
        // again on the Android main-thread scheduler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onNext(text);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    if (toast == null) {
                        toast = new Toast(YSContext.getLibrary().getContext());
                    } else {
                        // The old toast is cancelled and a fresh one created each time, so rapid
                        // calls replace the visible message instead of queueing behind it.
                        toast.cancel();
                        toast = new Toast(YSContext.getLibrary().getContext());
                    }
                    View view = LayoutInflater.from(YSContext.getLibrary().getContext()).inflate(R.layout.view_toast, null);
                    TextView tv_msg = (TextView) view.findViewById(R.id.tv_toast_msg);
                    tv_msg.setText(text);
                    toast.setGravity(gravity, 0, 0);
                    toast.setView(view);
                    toast.show();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        } else {
            // Same construction as the background branch above; any change to the layout, text or
            // gravity must be made in both places.
            if (toast == null) {
                toast = new Toast(YSContext.getLibrary().getContext());
            } else {
                toast.cancel();
                toast = new Toast(YSContext.getLibrary().getContext());
            }
            View view = LayoutInflater.from(YSContext.getLibrary().getContext()).inflate(R.layout.view_toast, null);
            TextView tv_msg = (TextView) view.findViewById(R.id.tv_toast_msg);
            tv_msg.setText(text);
            toast.setGravity(gravity, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }

    public void showToast(Activity activity, String content) {
        if (TextUtil.isEmpty(content))
            return;
        // The dialog path is taken when toasts might be suppressed because the notification
        // permission is off.
        if (haveNoPermission()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A dialog already showing is dismissed first so only one is on screen; the new one is
            // bound to the given Activity's window.
            mDialog = new ToastDailog(activity, R.style.ToastDialog);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setText(content);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Offsets the dialog window 250 pixels on the y axis.
            params.y = 250;
            window.setAttributes(params);
            mDialog.show();
        } else {
            showToast(content);
        }
    }

    /**
     * Unlike showToast, no permission check is made: this always uses a dialog that closes on an
     * outside touch, and second is passed to setText with the message.
     */
    public void showRichToast(Context context, String msg, int second) {
        if (mRichToastDialog != null && mRichToastDialog.isShowing()) {
            mRichToastDialog.dismiss();
        }
        mRichToastDialog = new RichToastDialog(context, R.style.ToastDialog);
        mRichToastDialog.setCanceledOnTouchOutside(true);
        mRichToastDialog.setText(msg, second);
        mRichToastDialog.show();
    }

    /**
     * 检测权限
     *
     * @return
     */
    private static boolean haveNoPermission() {
        // Returns true only when the ROM check passes, the API level is at least 19 (when
        // AppOpsManager appeared) and notifications are reported disabled; otherwise toasts are
        // assumed to be visible.
        if ((OsInfoUtil.isMIUI() || OsInfoUtil.checkIsMeizuRom() || OsInfoUtil.checkIsHuaweiRom()) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return !isNotificationEnabled(YSContext.getLibrary().getContext());
        }
        return false;
    }

    /**
     * 判断通知权限是否打开
     *
     * @param context
     * @return
     */
    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are not public API, so both are reached by
            // reflection; OP_POST_NOTIFICATION is static, so the argument to get is ignored.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((int) (checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Every reflection failure ends here, so notifications are reported as disabled and
        // haveNoPermission's callers fall back to the dialog.
        return false;
    }

}
