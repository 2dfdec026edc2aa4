/*
 * Supplies MagicIndicator's CommonNavigator with its parts: the count from the list of title
 * resources, one SimplePagerTitleView per position and one LinePagerIndicator. The look is set
 * through setTextColor, setTextSize and setHorizontalPadding. The values are read only when a
 * title or the indicator is built, so these setters must run before the navigator asks for its
 * views.
 */
package com.zalredor.drivingrecorder.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.List;

/**
 * Tab titles for a MagicIndicator: one title per string resource, a line under the selected one,
 * and a tap on a title reported to the OnTabClickListener with its position. The text colour
 * resource may be a selector; its selected state colours the selected title and the line.
 */
public class TabTitleAdapter extends CommonNavigatorAdapter {
    /**
     * State set used to look up the selected colour. When the colour list has no selected entry,
     * the default colour comes back, and normal and selected titles then look the same.
     */
    private static final int[] SELECTED_STATE = {android.R.attr.state_selected};

    private final Context context;
    private final List<Integer> titleResIds;
    private final OnTabClickListener listener;
    /**
     * Null until setTextColor runs; both getTitleView and getIndicator call methods on it, so
     * setTextColor has to come first.
     */
    private ColorStateList textColors;
    /**
     * textSize and horizontalPadding stay 0 until their setters run.
     */
    private float textSize;
    private int horizontalPadding;

    public TabTitleAdapter(Context context, List<Integer> titleResIds, OnTabClickListener listener) {
        this.context = context;
        this.titleResIds = titleResIds;
        this.listener = listener;
    }

    public void setTextColor(int colorRes) {
        textColors = ContextCompat.getColorStateList(context, colorRes);
    }

    /** Size in sp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Padding in px on both sides of each title. */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public int getCount() {
        return titleResIds.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
        // The Integer is unboxed, so TextView.setText(int) treats it as a string resource id.
        titleView.setText(titleResIds.get(index));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        titleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        titleView.setNormalColor(textColors.getDefaultColor());
        // Example: a selector that is grey by default and red for state_selected gives grey
        // titles, a red selected title and a red line.
        titleView.setSelectedColor(textColors.getColorForState(SELECTED_STATE, textColors.getDefaultColor()));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured separately for each title, so each listener reports its own
                // position.
                listener.onTabClick(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineColor(textColors.getColorForState(SELECTED_STATE, textColors.getDefaultColor()));
        // 2 dp in pixels, e.g. 6 px at a density of 3.
        indicator.setLineHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        return indicator;
    }

    public interface OnTabClickListener {
        void onTabClick(int pos);
    }
}
