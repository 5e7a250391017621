/*
 * Launch screen that decides where the app goes next. On the first launch initViews shows a
 * non-cancelable consent dialog whose two highlighted titles open a web page. Agreeing calls
 * start, declining finishes the activity, and later launches call start directly. start records
 * the consent and schedules a one-second timer on the io scheduler. When the timer fires, and also
 * when it errors, the signed-in user decides between a web home page chosen by user type and the
 * login page; onStop cancels a pending timer and onRestart schedules it again.
 */
package com.elrolor.ysdinghuo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.elrolor.ysdinghuo.widgets.UnicornManager;
import com.elrolor.yunshllibrary.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@ContentView(R.layout.layout_activity_start)
public class StartActivity extends BaseActivity {

    /**
     * Read by both timer callbacks; when it is false, they go straight to the login page.
     */
    private boolean autoLoginSuccess = true;

    /**
     * Loaded from the isFirstIn key of the myWelcome preferences, defaulting to true when the key
     * is absent; start writes false.
     */
    private boolean isFirstIn = false;

    @Override
    public boolean isBar() {
        // true makes BaseActivity set the translucent status flag for this screen.
        return true;
    }

    @Override
    public void initViews() {

        YSApplication.isFirstIn = true;

        // Statistics are started only when the configured server URL equals the formal one.
        if (UrlConstants.URL.equals(UrlConstants.URLFormal)) {
            StatService.start(this);
        }


        SharedPreferences preferences = getSharedPreferences("myWelcome", MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            View dialog = LayoutInflater.from(this).inflate(R.layout.view_dialog_customer_price_analyze1, null);
            TextView dialogContent = (TextView) dialog.findViewById(R.id.tv_content);

            SpannableStringBuilder builder = new SpannableStringBuilder("请您仔细阅读并确认星舟通《服务协议》和《隐私政策》，我们将严格按照协议，为您提供更好的服务，如您同意，请点击“同意”并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");

            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.colorPrimary));
            // Offsets are char positions in the text above: 12 to 18 covers the first bracketed
            // document title including its brackets, and 19 to 25 covers the second.
            builder.setSpan(span,12,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
           // A click opens a web page in WebNoTitleActivity. updateDrawState removes the underline
           // and paints a white background behind the link text.
           ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebNoTitleActivity.start(StartActivity.this,"http://doc.app.example/agreement.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.bgColor = ContextCompat.getColor(StartActivity.this,R.color.white);
                }
            };
            builder.setSpan(clickableSpan,12,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan span1 = new ForegroundColorSpan(ContextCompat.getColor(this,R.color.colorPrimary));
            builder.setSpan(span1,19,25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebNoTitleActivity.start(StartActivity.this,"http://doc.app.example/agreement.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.bgColor = ContextCompat.getColor(StartActivity.this,R.color.white);
                }
            };
            builder.setSpan(clickableSpan1,19,25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialogContent.setText(builder);
            // LinkMovementMethod is what lets the ClickableSpans receive taps in this TextView.
            dialogContent.setMovementMethod(LinkMovementMethod.getInstance());

            // The dialog cannot be dismissed by back or by an outside touch, so the user has to
            // choose one of the two buttons.
            BaseDialogManager.getInstance().getBuilder(this).setCancleable(false).haveTitle(true).setMessageView(dialog)
                    .setTitle("温馨提示").setTitleColor(ContextCompat.getColor(this,R.color.normal_name_value_name))
                    .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
                    .setRightButtonText("同意").setLeftButtonText("不同意")
                    .setButtonType(YunBaseDialog.Builder.DialogType.TYPE_RIGHT_BLUE)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive (agree) button proceeds. Any other button finishes
                            // the activity without saving, so isFirstIn stays true and the dialog
                            // shows again on the next launch.
                            if (which == DialogInterface.BUTTON_POSITIVE){
                                start(preferences);
                            }else {
                                StartActivity.this.finish();
                            }
                        }
                    }).create().showCanceledOnTouchOutside(false);
        } else {
            start(preferences);
        }
    }

    /**
     * Pending navigation timer. It stays null until start runs, so onRestart does nothing while
     * the consent dialog is still open.
     */
    private Subscription subscription;

    /**
     * Saves isFirstIn=false with apply, which writes asynchronously, before scheduling. Consent is
     * therefore remembered even if the user leaves during the delay.
     */
    private void start(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.apply();

        // The timer emits once after 1000 ms on an io thread, and the callback below reads the
        // user and navigates from there.
        subscription = Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        LogUtils.w("StartActivity", "3秒自动跳转" + autoLoginSuccess);
                        if (autoLoginSuccess) {
                            UserInfoBean userInfo = YSSDK.getService(OAuthService.class).getUserInfo();
                            // With a user present, push tags and customer-service data are set
                            // before the home page opens; without one, the login page opens.
                            if (userInfo != null) {
                                setPushTag(userInfo);
                                UnicornManager.setUnicornUserInfo(userInfo);
                                UnicornManager.setUiCustomization();
                                // Type 3 users get the buyer URL. Every other type keeps
                                // BASE_WEBAPP_URL, or switches to the manager URL when isManagerH5
                                // is set. The static field is overwritten, so later readers of
                                // BASE_WEBAPP_URL see the chosen value.
                                if (userInfo.getType_() != 3) {//  主页面
                                    if (UrlConstants.isManagerH5) {
                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage;
                                    }
                                    WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                    finish();
                                    return;
                                } else {
                                    UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLBuyer;

                                    WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                    finish();
                                }
                            } else {
                                goLogin();

                            }

                        } else {
                            goLogin();

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.w("StartActivity", "3秒自动跳转" + autoLoginSuccess);
                        if (autoLoginSuccess) {
                            UserInfoBean userInfo = YSSDK.getService(OAuthService.class).getUserInfo();
                            if (userInfo != null) {
                                setPushTag(userInfo);
                                UnicornManager.setUnicornUserInfo(userInfo);
                                UnicornManager.setUiCustomization();
                                if (userInfo.getType_() != 3) {//  主页面
                                    if (UrlConstants.isManagerH5) {
                                        UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLManage;
                                    }
                                    WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                    finish();
                                    return;
                                } else {
                                    UrlConstants.BASE_WEBAPP_URL = UrlConstants.WebURLBuyer;

                                    WebNoTitleActivity.start(StartActivity.this, UrlConstants.BASE_WEBAPP_URL);
                                    finish();
                                }
                            } else {
                                goLogin();

                            }

                        } else {
                            goLogin();

                        }
                    }
                });
    }

    /**
     * Finishing here means that back from the login page does not return to the launch screen.
     */
    private void goLogin() {
        startActivity(new Intent(StartActivity.this, LoginWebActivity.class));
        finish();
    }

    @Override
    public void initData() {

        // Logs the screen size and density reported by xUtils.
        LogUtils.w("SCREEN_INFO", "屏幕宽高 " + DensityUtil.getScreenWidth() + " X " + DensityUtil.getScreenHeight());
        LogUtils.w("SCREEN_INFO", "屏幕密度 " + DensityUtil.getDensity());
    }

    @Override
    public void bindEvents() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts again the timer that onStop cancelled
        if (subscription != null && subscription.isUnsubscribed()) {
            // Reads the same myWelcome preferences that initViews used; start saves the consent
            // flag again and creates a new timer.
            start(getSharedPreferences("myWelcome", MODE_PRIVATE));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling a pending timer keeps navigation from happening while the activity is
        // stopped.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public String getName() {
        // null makes BaseActivity use the class name as the statistics page key.
        return null;
    }

}
