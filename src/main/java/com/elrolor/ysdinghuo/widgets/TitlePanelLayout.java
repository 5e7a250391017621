/*
 * A title bar view that inflates view_title_panel into itself: a status-bar strip, a back area, a
 * centre title or search box, and right-hand text and image buttons. The two-argument constructor
 * reads the TitPanelLayout XML attributes into fields. Then init() finds the child views and
 * applies colours, texts and visibilities from those fields. Callers then change the bar through
 * setters and attach click listeners; several listener setters hide the soft keyboard before
 * passing the click on. Once setOnCloseListener has been called, each non-empty title change
 * re-runs resetTitleTextShow to fit the left padding to the title's width.
 */
package com.elrolor.ysdinghuo.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.xutils.common.util.DensityUtil;

public class TitlePanelLayout extends LinearLayout {
    private Context mContext;
    private TextView mTextViewTitle, mTextViewRight;//标题
    private LinearLayout mLineaLayoutSearch;//标题中间的搜索
    private View mViewBacktrack, mViewAboAdd;//标题左侧返回点击区域、右侧按钮区域

    private ImageView mImageViewAdd, mBackView;
    private View mView;
    private FrameLayout mFrameLayout;

    //标题栏背景色
    private int bgcolor, titlecolor, righttxtcolor;
    //状态栏的背景色
    private int statubg;
    private boolean isbacktrack, isaddition, issave, issearch;
    private String title, str_right;

    private int type = 2;
    private RelativeLayout rl_title_area;
    private FrameLayout fl_title_area;
    private View v_status;
    //关闭按钮、返回文字
    private TextView tv_close, tv_back;

    public TitlePanelLayout(Context context) {
        super(context);
    }

    /**
     * The attributes are copied into fields before init() runs, because init() reads only those
     * fields; the TypedArray is recycled after that.
     */
    public TitlePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Each default applies when the XML leaves that attribute out.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.TitPanelLayout);
        title = typedArray.getString(R.styleable.TitPanelLayout_tpl_title);  //返回中间的标题
        str_right = typedArray.getString(R.styleable.TitPanelLayout_tpl_str_right);  //返回右侧的标题

        isbacktrack = typedArray.getBoolean(R.styleable.TitPanelLayout_tpl_isbacktrack, true);   //返回箭头默认显示
        isaddition = typedArray.getBoolean(R.styleable.TitPanelLayout_tpl_isaddition, true);   //返回是否显示右侧图标控件，默认显示
        issave = typedArray.getBoolean(R.styleable.TitPanelLayout_tpl_issave, false);   //是否是保存按钮，默认不显示
        issearch = typedArray.getBoolean(R.styleable.TitPanelLayout_tpl_issearch, false);   //是否显示中间的搜索框，默认不显示
        type = typedArray.getInt(R.styleable.TitPanelLayout_tpl_type, 2);
        statubg = typedArray.getColor(R.styleable.TitPanelLayout_tpl_statubg, ContextCompat.getColor(mContext, R.color.colorStatusBar));
        bgcolor = typedArray.getColor(R.styleable.TitPanelLayout_tpl_bgcolor, ContextCompat.getColor(mContext, R.color.colorTitleBar));
        titlecolor = typedArray.getColor(R.styleable.TitPanelLayout_tpl_titlecolor, ContextCompat.getColor(mContext, R.color.color_333333));
        righttxtcolor = typedArray.getColor(R.styleable.TitPanelLayout_tpl_righttxtcolor, ContextCompat.getColor(mContext, R.color.color_121216));
        init();
        typedArray.recycle();
    }

    private void init() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so mView is this view and every findViewById below searches those children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_title_panel, this);
        fl_title_area = mView.findViewById(R.id.fl_title_area);
        rl_title_area = mView.findViewById(R.id.rl_title_area);
        v_status = mView.findViewById(R.id.v_status);
        mTextViewTitle = mView.findViewById(R.id.tv_title_panel);
        mViewBacktrack = mView.findViewById(R.id.view_backtrack);
        mBackView = mView.findViewById(R.id.mViewBacktrack);
        mViewAboAdd = mView.findViewById(R.id.view_abo_add);
        mTextViewRight = mView.findViewById(R.id.tv_toolbar_right);
        mLineaLayoutSearch = mView.findViewById(R.id.ll_tpl_search);
        mImageViewAdd = mView.findViewById(R.id.iv_addition);
        tv_close = mView.findViewById(R.id.tv_close);
        tv_back = mView.findViewById(R.id.tv_back);
        setStatuBg(statubg);
        setTitleBg(bgcolor);
        // setCenterTitleTextColor also colours the right-hand text. The branch below then
        // overwrites that with righttxtcolor when str_right is set, and this order is what lets
        // the right text keep its own colour.
        setCenterTitleTextColor(titlecolor);
        mTextViewTitle.setText(title);
        if (isbacktrack) {
            mViewBacktrack.setVisibility(VISIBLE);
        } else {
            mViewBacktrack.setVisibility(GONE);
        }
        //关闭按钮默认隐藏
        tv_close.setVisibility(GONE);
        if (isaddition) {
            mViewAboAdd.setVisibility(VISIBLE);
        } else {
            mViewAboAdd.setVisibility(GONE);
        }

        // A null or empty right text hides the text button instead of showing a blank one.
        if (TextUtil.isNotEmpty(str_right)) {
            mTextViewRight.setText(str_right);
            mTextViewRight.setTextColor(righttxtcolor);
            mTextViewRight.setVisibility(VISIBLE);
        } else {
            mTextViewRight.setVisibility(GONE);
        }
        if (issearch) {
            mLineaLayoutSearch.setVisibility(VISIBLE);
        } else {
            mLineaLayoutSearch.setVisibility(GONE);
        }
    }

    /**
     * 标题栏点击了搜索
     *
     * @param clickListener
     */
    public void setOnClickSearch(OnClickListener clickListener) {
        // A null listener is ignored and any earlier listener stays attached; the other listener
        // setters in this class follow the same rule.
        if (null != clickListener) {
            mLineaLayoutSearch.setOnClickListener(clickListener);
        }
    }

    public void setRightText(String right) {
        mTextViewRight.setText(right);
    }


    /**
     * 标题栏右侧按钮点击事件
     *
     * @param clickListener
     */
    public void setOnClickAddition(OnClickListener clickListener) {
        if (null != clickListener) {
            mViewAboAdd.setOnClickListener(clickListener);
        }
    }

    /**
     * 关闭按钮
     *
     * @param clickListener
     */
    public void setOnCloseListener(final OnClickListener clickListener) {
        // Besides attaching the listener, this shows the close and back texts, which take room in
        // the bar, so the title padding is recomputed at once for the current title.
        tv_close.setVisibility(VISIBLE);
        tv_back.setVisibility(VISIBLE);
        //增加宽度适配
        resetTitleTextShow(mTextViewTitle.getText().toString());
        if (null != clickListener) {
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                }
            });
        }
        // The watcher keeps the padding in step with later title changes, such as those from
        // setTitle. An empty title is skipped and keeps the padding of the last non-empty one.
        mTextViewTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtil.isNotEmpty(editable.toString())) {
                    resetTitleTextShow(editable.toString());
                }
            }
        });
    }

    /**
     * 隐藏右侧的文字按钮
     */
    public void hideRightText() {
        mTextViewRight.setVisibility(GONE);
    }

    /**
     * 展示右侧的文字按钮
     */
    public void showRightText() {
        mTextViewRight.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the back area's space in the layout, unlike the GONE used in init(), so the
     * title does not shift.
     */
    public void hideBack() {
        mViewBacktrack.setVisibility(INVISIBLE);
    }

    public void showBack() {
        mViewBacktrack.setVisibility(VISIBLE);
    }

    /**
     * 返回键点击事件
     *
     * @param clickListener
     */
    public void setOnClickBacktrack(final OnClickListener clickListener) {
        if (null != clickListener) {
            mViewBacktrack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden first, and then the caller's listener runs.
                    hideSofeInput(view); // 隐藏键盘
                    clickListener.onClick(view);
                }
            });
        }
    }

    public void changeColor(String colorName) {
        //改变返回图标颜色
        int color = Color.parseColor(colorName);
        Drawable backDrawable = tintDrawable(mBackView.getDrawable(), ColorStateList.valueOf(color));
        mBackView.setImageDrawable(backDrawable);
    }

    public void setAddViewRes(int resId) {
        // A resId of 0 hides the image button instead of loading a resource.
        if (resId != 0) {
            mImageViewAdd.setVisibility(VISIBLE);
            mImageViewAdd.setImageResource(resId);
        } else {
            mImageViewAdd.setVisibility(GONE);
        }
    }

    public void setAddViewRes(int resId, String colorName) {
        if (resId != 0) {
            mImageViewAdd.setVisibility(VISIBLE);
            if (TextUtil.isNotEmpty(colorName)) {
                int color = Color.parseColor(colorName);
                // The drawable is loaded fresh from resId so the tint is applied before it is
                // shown; an empty colorName falls back to the plain resource.
                Drawable backDrawable = tintDrawable(ContextCompat.getDrawable(getContext(), resId), ColorStateList.valueOf(color));
                mImageViewAdd.setImageDrawable(backDrawable);
            } else {
                mImageViewAdd.setImageResource(resId);
            }
        } else {
            mImageViewAdd.setVisibility(GONE);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap returns a drawable that DrawableCompat can tint on older API levels too; mutate keeps
        // the tint off the resource's shared state, so other views showing it keep their colour.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public void setOnClickRightTxt(final OnClickListener clickListener) {
        if (null != clickListener) {
            mTextViewRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSofeInput(view);
                    clickListener.onClick(view);
                }
            });
        }
    }

    public void setOnClickRightImg(final OnClickListener clickListener) {
        if (null != clickListener) {
            mImageViewAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSofeInput(view);
                    clickListener.onClick(view);
                }
            });
        }
    }

    /**
     * 根据标题文字宽度设置标题区域的左侧padding
     * 主要适配大标题对文字的遮挡
     *
     * @param showText
     */
    private void resetTitleTextShow(String showText) {
        TextPaint paint = mTextViewTitle.getPaint();
        float len = Layout.getDesiredWidth(showText, 0, showText.length(), paint);
        //对文字进行自适应宽度调整
        int mPadding = 0;
        // For example, on a 1080 px wide screen at density 3, dip2px(110) is 330, so titleMaxWidth
        // is 750 and the thresholds are 600, 300 and 225 px. A title measuring 400 px falls in the
        // middle band and gets mPadding 60. A title of 225 px or less gets none.
        int titleMaxWidth = DensityUtil.getScreenWidth() - DensityUtil.dip2px(110);
        if (len > 0.8 * titleMaxWidth) {
            mPadding = 110;
        } else if (len > 0.4 * titleMaxWidth) {
            mPadding = 60;
        } else if (len > 0.3 * titleMaxWidth) {
            mPadding = 30;
        }
        // mPadding holds dp and is converted here, so the 400 px example gets dip2px(60) = 180 px.
        // Only the left side is padded; the other three become 0.
        rl_title_area.setPadding(DensityUtil.dip2px(mPadding), 0, 0, 0);
    }

    public void setBackGround(int resid) {
        fl_title_area.setBackgroundResource(resid);
    }

    private void hideSofeInput(View view) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the clicked view, so the keyboard is hidden from that view's
        // window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void changeArrow(int img) {
        // Replaces the back image outright, which drops any tint that changeColor set.
        mBackView.setImageResource(img);
    }

    /**
     * 设置标题栏的文字
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
        // If setOnCloseListener has run, this text change also fires its watcher and refits the
        // title padding.
        mTextViewTitle.setText(title);
    }

    /**
     * 设置状态栏的可见性
     *
     * @param flag
     */
    public void setStatusVisible(boolean flag) {
        if (flag) {
            v_status.setVisibility(VISIBLE);
        } else {
            v_status.setVisibility(GONE);
        }
    }

    //状态栏的背景颜色
    public void setStatuBg(int color) {
        v_status.setBackgroundColor(color);
    }

    //标题栏的背景颜色
    public void setTitleBg(int color) {
        fl_title_area.setBackgroundColor(color);
    }

    //设置中间标题、右侧文字、关闭和返回文字的颜色
    public void setCenterTitleTextColor(int color) {
        // One call gives the title, right text, close text and back text the same colour.
        mTextViewTitle.setTextColor(color);
        mTextViewRight.setTextColor(color);
        tv_close.setTextColor(color);
        tv_back.setTextColor(color);
    }

    public void setSaveText(CharSequence text) {
        mTextViewRight.setText(text);
    }

    public void setOnClickSave(OnClickListener listener) {
        if (null != listener) {
            // setOnClickSave and setOnClickRightTxt both set the listener on mTextViewRight, so
            // whichever is called last receives clicks. This one does not hide the keyboard.
            mTextViewRight.setOnClickListener(listener);
        }
    }

    @Override
    public void setSaveEnabled(final boolean enabled) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextViewRight.setEnabled(enabled);
            }
        });
    }

}
