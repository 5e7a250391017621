/*
 * Shows a paged, filterable list of goods and sends one item or a selected batch to label printing
 * on a Bluetooth printer. initViews binds the views and seeds each filter list with an "all"
 * entry, bindEvents wires the taps, and initData loads page 1, starts the delayed printer check
 * and sets the title. The paging state in currentPage and the three chosen filters are shared by
 * getData, the refresh and load-more listeners and the filter panel, and every filter pick resets
 * paging to page 1 before reloading. Printing needs the phone-state permission first and then a
 * connected printer; otherwise it shows a toast or offers the printer settings.
 */
package allelin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.entity.PageDataBean;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.hdbaselibrary.ui.YSCheckBox;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdhlibrary.R;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.ysdhlibrary.oauth.OAuthService;
import com.elrolor.yunshllibrary.permission.MPermission;

import java.util.ArrayList;
import java.util.List;

import allelin.bean.BrandBean;
import allelin.bean.GoodsFieldBean;
import allelin.bean.SimpleGoodsBean;
import allelin.bean.StyleBean;
import allelin.bean.TypeBean;
import allelin.printer.BlueToothPrinterListActivity;
import allelin.printer.PrinterManager;
import allelin.service.GoodsService;

public class HomeActivity extends BaseActivity {
    private SuperRecyclerView mRecyclerViewGoods;

    private YSCheckBox mCheckBoxAllCheck;
    private TextView mTextViewAllCheck;

    private LinearLayout mLayoutType;
    private TextView mTextViewType;
    private ImageView mImageViewType;

    private LinearLayout mLayoutBrand;
    private TextView mTextViewBrand;
    private ImageView mImageViewBrand;

    private LinearLayout mLayoutStyle;
    private TextView mTextViewStyle;
    private ImageView mImageViewStyle;

    private LinearLayout mLayoutFilter;
    private ListView mListView;

    private View mViewBottom;

    /**
     * mFilterAdapter is created only when a filter panel first opens, and all three panels share
     * it.
     */
    private HomeGoodsAdapter mAdapter;
    private GoodsFilterAdapter mFilterAdapter;

    // 0 是 未选，1是分类 2 是品牌 3是风格
    private int currentFilter;

    /**
     * The entry picked in each filter panel stays null until a pick is made, and until then
     * getData sends 0 for that field.
     */
    private GoodsFieldBean typeFilter;
    private GoodsFieldBean brandFilter;
    private GoodsFieldBean styleFilter;

    /**
     * Options shown in each filter panel, each starting with the "all" entry added in initViews;
     * getFilterData inspects these lists to decide whether to fetch.
     */
    private List<StyleBean> styleList;
    private List<BrandBean> brandList;
    private List<TypeBean> typeList;

    /**
     * The last page requested starts at 1. Load-more raises it, a refresh or filter pick resets it
     * to 1, and a failed page lowers it again.
     */
    private int currentPage = 1;
    private long firstTime = 0L;

    private ImageView mImageViewSetting;///设置
    private TextView tv_batch_print;
    private View mView;

    private TextView textViewCompanyName;

    private RelativeLayout rl_back_area;

    @Override
    public int getLayout() {
        return R.layout.layout_activity_home_print;
    }

    @Override
    public void initViews() {
        mRecyclerViewGoods = (SuperRecyclerView) findView(R.id.recv_goods);

        mCheckBoxAllCheck = (YSCheckBox) findView(R.id.checkbox_all_check);
        mTextViewAllCheck = (TextView) findView(R.id.tv_all_check);

        mLayoutType = (LinearLayout) findView(R.id.ll_type);
        mTextViewType = (TextView) findView(R.id.tv_type);
        mImageViewType = (ImageView) findView(R.id.iv_type);

        mLayoutBrand = (LinearLayout) findView(R.id.ll_brand);
        mTextViewBrand = (TextView) findView(R.id.tv_brand);
        mImageViewBrand = (ImageView) findView(R.id.iv_brand);

        mLayoutStyle = (LinearLayout) findView(R.id.ll_style);
        mTextViewStyle = (TextView) findView(R.id.tv_style);
        mImageViewStyle = (ImageView) findView(R.id.iv_style);

        mLayoutFilter = (LinearLayout) findView(R.id.ll_filter);

        mListView = (ListView) findView(R.id.listview);

        mViewBottom = findView(R.id.view_bottom);

        mImageViewSetting = (ImageView) findView(R.id.iv_setting);
        tv_batch_print = (TextView) findView(R.id.tv_batch_print);
        textViewCompanyName = (TextView) findView(R.id.tv_company_name);

        rl_back_area = (RelativeLayout) findView(R.id.rl_back_area);


        mAdapter = new HomeGoodsAdapter(this);
        mRecyclerViewGoods.setAdapter(mAdapter);
        mRecyclerViewGoods.setLayoutManager(new LinearLayoutManager(this));

        // Each list starts with one "all" entry, so the panel has something to show even when
        // fetching its options fails.
        styleList = new ArrayList<>();
        styleList.add(new StyleBean("全部风格", null));
        brandList = new ArrayList<>();
        brandList.add(new BrandBean("全部品牌", null));
        typeList = new ArrayList<>();
        typeList.add(new TypeBean("全部分类", null));


        // Phone-state permission is requested up front; both print actions check it again and stop
        // with a toast without it.
        MPermission.with(this).permissions(Manifest.permission.READ_PHONE_STATE).request();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void bindEvents() {
        mRecyclerViewGoods.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so getData replaces the list instead of appending,
                // and any later page still in flight becomes stale.
                currentPage = 1;
                getData();
            }
        });

        rl_back_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter.setOnClickListener(new HomeGoodsAdapter.OnClickListener() {
            @Override
            public void onPrint(SimpleGoodsBean item) {
                // Printing stops here with a toast unless the phone-state permission asked for in
                // initViews is granted, so no preview or printer check happens without it.
                if (ActivityCompat.checkSelfPermission(HomeActivity.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ToastManager.getInstance().showToast(HomeActivity.this,"请先开启电话信息相关权限");
                    return;
                }
                onGoPrint(item, null);
            }

            @Override
            public void onSelectChange(boolean isSelected) {
                // Deselecting any single item unticks the select-all box.
                if (!isSelected) {
                    mCheckBoxAllCheck.setChecked(false);
                }
            }
        });

        mTextViewAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the box run the same toggle and read the box's current state, so
                // both stay in step with the adapter.
                if (mCheckBoxAllCheck.isCheck()) {
                    mAdapter.cancelAll();
                    mCheckBoxAllCheck.setChecked(false);
                } else {
                    mAdapter.selectAll();
                    mCheckBoxAllCheck.setChecked(true);
                }
            }
        });

        mCheckBoxAllCheck.setOnCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxAllCheck.isCheck()) {
                    mAdapter.cancelAll();
                    mCheckBoxAllCheck.setChecked(false);
                } else {
                    mAdapter.selectAll();
                    mCheckBoxAllCheck.setChecked(true);
                }
            }
        });

        mLayoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open tab closes the panel; tapping another tab switches the panel to
                // that tab's options.
                if (currentFilter == 1) {
                    setCurrentFilter(0);
                } else {
                    setCurrentFilter(1);
                }
            }
        });

        mLayoutBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFilter == 2) {
                    setCurrentFilter(0);
                } else {
                    setCurrentFilter(2);
                }
            }
        });

        mLayoutStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFilter == 3) {
                    setCurrentFilter(0);
                } else {
                    setCurrentFilter(3);
                }
            }
        });

        mViewBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the area below the panel closes it without changing any filter.
                setCurrentFilter(0);
            }
        });

        mImageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlueToothPrinterListActivity.start(HomeActivity.this,true);
            }
        });

        tv_batch_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(HomeActivity.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ToastManager.getInstance().showToast(HomeActivity.this,"请先开启电话信息相关权限");
                    return;
                }
                // Only the list is passed here, so onGoPrint takes the batch path.
                onGoPrint(null, mAdapter.getSelectGoodsList());
            }
        });
    }

    /**
     * Opens or closes the filter panel. Values 1, 2 and 3 put an up arrow on that tab and down
     * arrows on the others, make the panel visible and load that panel's options. 0 or any other
     * value turns every arrow down and hides the panel. For example, tapping brand while type is
     * open goes from 1 to 2: the type arrow flips down, the brand arrow flips up and the brand
     * options replace the type ones.
     */
    private void setCurrentFilter(int filterIndex) {
        this.currentFilter = filterIndex;
        if (filterIndex == 1) {
            mImageViewType.setImageResource(R.mipmap.common_icon_arrow_up);
            mImageViewBrand.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mImageViewStyle.setImageResource(R.mipmap.library_common_icon_arrow_down);
        } else if (filterIndex == 2) {
            mImageViewType.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mImageViewBrand.setImageResource(R.mipmap.common_icon_arrow_up);
            mImageViewStyle.setImageResource(R.mipmap.library_common_icon_arrow_down);
        } else if (filterIndex == 3) {
            mImageViewType.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mImageViewBrand.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mImageViewStyle.setImageResource(R.mipmap.common_icon_arrow_up);
        } else {
            mImageViewType.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mImageViewBrand.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mImageViewStyle.setImageResource(R.mipmap.library_common_icon_arrow_down);
            mLayoutFilter.setVisibility(View.GONE);
        }
        if (filterIndex > 0 && filterIndex < 4) {
            mLayoutFilter.setVisibility(View.VISIBLE);
            // The click handler reads currentFilter when the click happens, to know which of the
            // three fields the picked entry belongs to.
            if (mFilterAdapter == null) {
                mFilterAdapter = new GoodsFilterAdapter(HomeActivity.this);
                mFilterAdapter.setOnItemClickListener(new GoodsFilterAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(GoodsFieldBean filterBean) {
                        if (currentFilter == 1) {
                            typeFilter = filterBean;
                            mTextViewType.setText(filterBean.getName());
                        } else if (currentFilter == 2) {
                            brandFilter = filterBean;
                            mTextViewBrand.setText(filterBean.getName());
                        } else if (currentFilter == 3) {
                            styleFilter = filterBean;
                            mTextViewStyle.setText(filterBean.getName());
                        }
                        // Closing the panel sets currentFilter back to 0, then paging restarts at
                        // page 1 with the new filter.
                        setCurrentFilter(0);
                        currentPage = 1;
                        getData();
                    }
                });
                mListView.setAdapter(mFilterAdapter);
            }
            getFilterData(filterIndex);
        }
    }

    /**
     * Fills the shared filter list for the given panel and calls GoodsService only while that list
     * still looks unloaded. Every callback hands the list to the adapter, whether the fetch
     * succeeded, failed or threw, so a failed fetch still shows the "all" entry.
     */
    private void getFilterData(int filterIndex) {
        if (filterIndex == 1) {
            // A size of 1 means only the "all" entry is present. A non-empty result is appended,
            // so 5 types make the list 6 long and later openings reuse it. An empty result leaves
            // the size at 1, so the next opening fetches again.
            if (typeList.size() == 1) {
                YSSDK.getService(GoodsService.class).getTypeList(new YRequestCallback<List<TypeBean>>() {
                    @Override
                    public void onSuccess(List<TypeBean> typeBeen) {
                        if (typeBeen != null && typeBeen.size() > 0) {
                            typeList.addAll(typeBeen);
                        }
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(typeList);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastManager.getInstance().showToast(HomeActivity.this, msg);
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(typeList);
                        }
                    }

                    @Override
                    public void onException(final Throwable ex) {
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(typeList);
                        }
                    }
                });
            } else {
                if (mFilterAdapter != null) {
                    mFilterAdapter.setDatas(typeList);
                }
            }
        } else if (filterIndex == 2) {
            // Brand and style decide from getChild on the leading entry, and a successful fetch
            // goes to that entry's setData instead of being appended to the list.
            if (brandList.get(0).getChild() == null || brandList.get(0).getChild() == null) {
                YSSDK.getService(GoodsService.class).getBrandList(new YRequestCallback<List<BrandBean>>() {
                    @Override
                    public void onSuccess(List<BrandBean> brandBeen) {
                        brandList.get(0).setData(brandBeen);
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(brandList);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastManager.getInstance().showToast(HomeActivity.this, msg);
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(brandList);
                        }
                    }

                    @Override
                    public void onException(final Throwable ex) {
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(brandList);
                        }
                    }
                });
            } else {
                if (mFilterAdapter != null) {
                    mFilterAdapter.setDatas(brandList);
                }
            }

        } else if (filterIndex == 3) {
            // The check and storage here are the same as for brands, applied to the style list.
            if (styleList.get(0).getChild() == null || styleList.get(0).getChild() == null) {
                YSSDK.getService(GoodsService.class).getStyleList(new YRequestCallback<List<StyleBean>>() {
                    @Override
                    public void onSuccess(List<StyleBean> styleBeen) {
                        styleList.get(0).setData(styleBeen);

                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(styleList);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastManager.getInstance().showToast(HomeActivity.this, msg);
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(styleList);
                        }
                    }

                    @Override
                    public void onException(final Throwable ex) {
                        if (mFilterAdapter != null) {
                            mFilterAdapter.setDatas(styleList);
                        }
                    }
                });
            } else {
                if (mFilterAdapter != null) {
                    mFilterAdapter.setDatas(styleList);
                }
            }
        }
    }

    /**
     * Requests currentPage with the three filter ids, sending 0 for any filter not yet picked. The
     * page number is captured in page so both callbacks can tell whether currentPage has moved on
     * since the request was sent.
     */
    private void getData() {
        final int page = currentPage;
        YSSDK.getService(GoodsService.class).getGoodsList(page, brandFilter == null ? 0 : brandFilter.getId(), typeFilter == null ? 0 : typeFilter.getId(), styleFilter == null ? 0 : styleFilter.getId(), new YRequestCallback<PageDataBean<SimpleGoodsBean>>() {
            @Override
            public void onSuccess(PageDataBean<SimpleGoodsBean> goodsList) {
                // A refresh or filter that reset the paging after this request makes it stale.
                if (page != currentPage) {
                    return;
                }
                // Page 1 replaces the list (first load, refresh or new filter); later pages are
                // appended.
                if (currentPage == 1) {
                    mAdapter.setDatas(goodsList.getDatas());
                } else {
                    mAdapter.addDatas(goodsList.getDatas());
                }
                setMoreListener(goodsList);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastManager.getInstance().showToast(msg);
                onGetDataFailed(page);
            }

            @Override
            public void onException(Throwable ex) {
                onGetDataFailed(page);
            }
        });
    }

    /**
     * Stops the loading shown for the page that failed and steps back to the page before it, so
     * the next scroll or refresh asks for it again.
     */
    private void onGetDataFailed(int page) {
        // A failure from a stale request must not touch the paging or the spinners of the newer
        // request.
        if (page != currentPage) {
            return;
        }
        // Page 1 is never lowered; for example, a failed page 3 returns currentPage to 2.
        if (currentPage > 1) {
            currentPage--;
        }
        mRecyclerViewGoods.setRefreshing(false);
        mRecyclerViewGoods.hideMoreProgress();
        mRecyclerViewGoods.setLoadingMore(false);
    }

    /**
     * Stops the refresh spinner and decides whether more pages remain by comparing the server's
     * total with the rows now shown. Example: a total of 45 with 20 rows loaded keeps load-more
     * on, which then asks for currentPage + 1. Once 45 rows are shown, the listener is removed and
     * its progress is hidden.
     */
    private void setMoreListener(PageDataBean<SimpleGoodsBean> goodsList) {
        mRecyclerViewGoods.setRefreshing(false);
        if (goodsList.getTotalSize() > mAdapter.getItemCount()) {
            mRecyclerViewGoods.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    // currentPage is raised before the request, so getData asks for the next page
                    // and onGetDataFailed can step it back.
                    currentPage++;
                    getData();
                }
            }, 1);
        } else {
            mRecyclerViewGoods.removeMoreListener();
            mRecyclerViewGoods.hideMoreProgress();
        }
    }

    @Override
    public void initData() {
        getData();
        // Reconnects the printer PrintService saved, if any
        doCheck();

        UserInfoBean userInfoBean = YSSDK.getService(OAuthService.class).getUserInfo();

        // When no user info is available, the title falls back to a fixed label.
        if (userInfoBean!=null){
            textViewCompanyName.setText(userInfoBean.getCompany_name_());
        }else {
            textViewCompanyName.setText("标签打印");
        }
    }

    /**
     * Goes on to printing only when PrinterManager reports the printer as connected; otherwise it
     * offers to set one up. An item opens the label preview and a list opens batch printing; the
     * shown callers pass exactly one of the two.
     */
    private void onGoPrint(SimpleGoodsBean item, List<SimpleGoodsBean> list) {
        if (!PrinterManager.getInstance().getPrinterStatus()) {
            onSettingPrinterTip();
        } else {
            if (item != null) {
                LabelBean goodsBean = new LabelBean(item.getQCode(), item.getCode(), 1);
                GoodsLabelPreviewActivity.start(HomeActivity.this, goodsBean);
            }
            if (list != null) {
                BatchPrintActivity.start(HomeActivity.this, list);
            }
        }
    }

    /**
     * Drops the current connection and the saved connection info before asking the user to set up
     * a printer.
     */
    private void onSettingPrinterTip() {
        PrinterManager.getInstance().disconnect();
        PrinterManager.getInstance().resetConnectInfo();
        BaseDialogManager.getInstance().getBuilder(HomeActivity.this)
                .setMessage("打印机未设置\n请先设置好打印机")
                .setRightButtonText("去设置")
                .setLeftButtonText("稍后设置")
                .setRightButtonColor(R.color.colorPrimaryRed)
                .setLeftButtonColor(R.color.color_99)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the right button opens the printer list; any other button just
                        // dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            BlueToothPrinterListActivity.start(HomeActivity.this, false);
                        }
                    }
                })
                .create().show();
    }

    /**
     * Shows a loading dialog and waits one second before checkPrinter runs; doChecked dismisses
     * the dialog after the check.
     */
    private void doCheck() {
        LoadingDialog.Build(this).setContent("检查打印机").show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPrinter();
            }
        }, 1000);
    }

    /**
     * Disconnects first so the check starts with no connection, then waits four seconds after
     * onConnect, whatever its result, before doChecked reads the status. Started from initData,
     * the loading dialog stays up for about 1 s, plus the check time, plus 4 s.
     */
    private void checkPrinter() {
        PrinterManager.getInstance().disconnect();
        PrinterManager.getInstance().check(HomeActivity.this, new PrinterManager.IPrinterStatus() {
            @Override
            public void onConnect(boolean isConnect) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doChecked();
                    }
                }, 4000);
            }

            @Override
            public void onStatus(boolean isPrinting, String msg) {

            }
        });
    }

    /**
     * Always dismisses the loading dialog from doCheck, then acts on the status.
     */
    private void doChecked() {
        LoadingDialog.dismissDialog();
        // 未连接上打印机，需要重新设置
        if (!PrinterManager.getInstance().getPrinterStatus()) {
            PrinterManager.getInstance().resetConnectInfo();
        }
    }

    /**
     * Back closes the screen with finish(), the same as the back area in the header.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
