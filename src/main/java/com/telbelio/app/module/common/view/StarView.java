/*
 * Draws a rating as a row of FontAwesome star glyphs taken from the children of common_star_group,
 * so the number of stars comes from the layout. setStarColor and setStarSize restyle every star,
 * and setScore picks for each star an icon and color from how much of the score falls on it. Full
 * and empty stars share one icon and differ only by color.
 */
package com.telbelio.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telbelio.app.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 标准星级显示
 * <p/>
 * 使用了FontAwesomeText标签
 */
public class StarView extends LinearLayout {

    /** 满星色 */
    private static final int STAR_COLOR_FULL = R.color.bbutton_warning;

    /** 空星色 */
    private static final int STAR_COLOR_EMPTY = R.color.thingray;

    /** 半星(小于半星)色 */
    private static final int STAR_COLOR_HALF_LT = R.color.bbutton_warning;

    /** 半星(大于半星)色 */
    private static final int STAR_COLOR_HALF_GT = R.color.bbutton_warning;

    /** 满星图标 */
    private final static String STAR_ICON_FULL = "fa-star";

    /** 空星图标 */
    private final static String STAR_ICON_EMPTY = "fa-star";

    /** 半星(小于半星)图标 */
    private final static String STAR_ICON_HALF_LT = "fa-star-o";

    /** 半星(大于半星)图标 */
    private final static String STAR_ICON_HALF_GT = "fa-star-half-o";

    /** 星级标签 */
    private LinearLayout starGroupView;

    /** 星级列表 */
    private List<FontAwesomeText> starViewList;

    /**
     * @param context
     *            上下文
     */
    public StarView(Context context) {
        super(context);
        initView();
    }

    /**
     * @param context
     *            上下文
     * @param attrs
     *            参数
     */
    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * <p>
     * 功能: 初始化
     * </p>
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_star, this, true);
        starGroupView = (LinearLayout) findViewById(R.id.common_star_group);
        starViewList = new ArrayList<FontAwesomeText>();
        for (int i = 0; i < starGroupView.getChildCount(); i++) {
            // Every child of the group is cast to FontAwesomeText, so the layout must hold only
            // such views.
            FontAwesomeText starView = (FontAwesomeText) starGroupView.getChildAt(i);
            starViewList.add(starView);
        }
    }

    /**
     * <p>
     * 功能: 设置星级颜色
     * </p>
     * 
     * @param color
     *            颜色
     */
    public void setStarColor(int color) {
        if (starViewList.size() > 0) {
            for (FontAwesomeText starView : starViewList) {
                // color is a color resource id, resolved here for each star.
                starView.setTextColor(getResources().getColor(color));
            }
        }
    }

    /**
     * <p>
     * 功能: 设置星级大小
     * </p>
     * 
     * @param size
     *            大小
     */
    public void setStarSize(int size) {
        if (starViewList.size() > 0) {
            for (FontAwesomeText starView : starViewList) {
                // size is applied in scaled pixels.
                starView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    /**
     * <p>
     * 功能: 显示星级
     * </p>
     * 
     * @param score
     *            分数
     */
    public void setScore(float score) {
        BigDecimal b = new BigDecimal(score);
        // Rounds to two decimals, half up, before the per-star comparison.
        float roundedScore = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        for (int i = 0; i < starViewList.size(); i++) {
            FontAwesomeText starView = starViewList.get(i);
            // threshold1 is the part of the score left at star i, threshold2 that part minus one
            // half.
            float threshold1 = roundedScore - i;
            float threshold2 = roundedScore - (i + 0.5f);
            // E.g. score 3.7: stars 0 to 2 have threshold1 of 3.7, 2.7 and 1.7 and are full; star
            // 3 has 0.7 with threshold2 0.2 and gets the half icon; star 4 has -0.3 and is empty.
            // A score of 3.3 gives star 3 a threshold2 of -0.2 and the outline icon instead.
            if (threshold1 <= 0) {
                starView.setIcon(STAR_ICON_EMPTY);
                starView.setTextColor(getResources().getColor(STAR_COLOR_EMPTY));
            } else if (threshold1 >= 1) {
                starView.setIcon(STAR_ICON_FULL);
                starView.setTextColor(getResources().getColor(STAR_COLOR_FULL));
            } else {
                if (threshold2 < 0) {
                    starView.setIcon(STAR_ICON_HALF_LT);
                    starView.setTextColor(getResources().getColor(STAR_COLOR_HALF_LT));
                } else if (threshold2 >= 0) {
                    starView.setIcon(STAR_ICON_HALF_GT);
                    starView.setTextColor(getResources().getColor(STAR_COLOR_HALF_GT));
                }
            }
        }
    }

}
