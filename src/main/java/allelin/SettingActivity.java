/*
 * Settings screen that shows the app version and offers two actions: opening the Bluetooth printer
 * list and logging out.
 */
package allelin;

import android.view.View;

import com.elrolor.hdbaselibrary.ui.NormalNameValueItem;
import com.elrolor.hdbaselibrary.ui.ThrottleButton;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.ysdhlibrary.YSLibrary;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.manager.MActivityManager;
import com.elrolor.yunshllibrary.utils.DevicesUtil;

import allelin.printer.BlueToothPrinterListActivity;

public class SettingActivity extends BaseActivity {
    private TitlePanelLayout mLayoutTitle;
    private NormalNameValueItem mItemVersion;
    private ThrottleButton mButtonLogout;
    private NormalNameValueItem nnvi_printer;

    @Override
    public int getLayout() {
        return R.layout.layout_activity_setting;
    }

    @Override
    public String getName() {
        // This returns the class name, unlike HomeActivity, which returns null.
        return SettingActivity.class.getName();
    }

    @Override
    public void initViews() {
        mLayoutTitle = (TitlePanelLayout) findView(R.id.tpl_title);
        mItemVersion = (NormalNameValueItem) findView(R.id.nnvi_version);
        mButtonLogout = (ThrottleButton) findView(R.id.btn_logout);
        nnvi_printer = (NormalNameValueItem) findView(R.id.nnvi_printer);
    }

    @Override
    public void bindEvents() {
        mLayoutTitle.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        // Logout ends the session through OAuthService, removes HomeActivity through
        // MActivityManager, and then calls sendNoLogin with 7.
        mButtonLogout.setOnThrottleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSSDK.getService(OAuthService.class).logout();
                MActivityManager.getInstance().delACT(HomeActivity.class);
                YSLibrary.getLibrary().sendNoLogin(7);
            }
        });
        nnvi_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same printer list as the settings icon in HomeActivity, with the same
                // true flag.
                BlueToothPrinterListActivity.start(SettingActivity.this,true);
            }
        });
    }

    @Override
    public void initData() {
        // Prefixes the version from DevicesUtil with "V", so 2.3.1 is shown as V2.3.1.
        mItemVersion.setContent("V" + DevicesUtil.getVersion(this));
    }

    @Override
    public boolean isBar() {
        return false;
    }
}
