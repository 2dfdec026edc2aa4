/*
 * Shows journey history in date sections. Header rows carry a date and the section's total
 * distance. Each item row shows one journey's start and end time, shortened addresses, distance,
 * duration and average speed. Header JourneySections are built with the header constructor, and
 * the caller sets their totalMileage. Item sections wrap a JourneyBean. Both attach hooks pass the
 * header view type to FullSpanUtil, which lays headers out at full span.
 */
package com.zalredor.drivingrecorder.adapter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.JourneyBean;

import app.util.AppUtils;
import app.util.DateUtils;

import common.DecimalCalculator;

import java.math.BigDecimal;

import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;

/**
 * 历史行程列表数据适配器
 */
public class HisJourneyAdapter
        extends BaseSectionQuickAdapter<HisJourneyAdapter.JourneySection, BaseViewHolder> {
    public Activity activity;

    public HisJourneyAdapter(Activity activity) {
        super(R.layout.list_item_journey_his_list, R.layout.list_item_journey_list_header, null);
        this.activity = activity;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        FullSpanUtil.onViewAttachedToWindow(holder, this, getStickyHeaderId());
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, JourneySection item) {
        String startDate = DateUtils.formatDate("HH:mm", item.t.getStart_upload_time());
        String endDate = DateUtils.formatDate("HH:mm", item.t.getEnd_upload_time());

        helper.setText(R.id.tv_start_time, startDate);
        helper.setText(R.id.tv_end_time, endDate);

        //地址名称显示处理
        String startAddr = item.t.getStart_upload_addr();
        if (!TextUtils.isEmpty(startAddr)) {
            // Only the part after the marker 靠近 is kept, and only when the split gives exactly two
            // pieces. With no marker, or several, the full address is shown.
            String[] startAddrArray = startAddr.split("靠近");
            if (startAddrArray.length == 2) {
                startAddr = startAddrArray[1];
            }
        }
        String endAddr = item.t.getEnd_upload_addr();
        if (!TextUtils.isEmpty(endAddr)) {
            String[] endAddrArray = endAddr.split("靠近");
            if (endAddrArray.length == 2) {
                endAddr = endAddrArray[1];
            }
        }
        helper.setText(R.id.tv_start_addr, startAddr);
        helper.setText(R.id.tv_end_addr, endAddr);
        //行程距离，单位：km
        helper.setText(R.id.tv_mileage, DecimalCalculator
                .divide(item.t.getTotal_mileage(), 1000, 1, BigDecimal.ROUND_HALF_UP).doubleValue() + " km");

        // The duration is end time minus start time, clamped at zero. A reversed pair therefore
        // shows zero duration and skips the speed branch.
        long time = item.t.getEnd_upload_time() - item.t.getStart_upload_time();
        if (time < 0) {
            time = 0;
        }
        if (time > 0) {
            helper.setText(R.id.tv_duration, AppUtils.formatTime(time));

            // Speed is mileage × 3.6E06 divided by the duration, rounded to one decimal, then
            // divided by 1000. For mileage 10000 and duration 600000: 10000 × 3.6E06 / 600000 =
            // 60000.0, and /1000 gives 60.0 km/h. That result is correct when mileage is in metres
            // and time in milliseconds.
            String speed = DecimalCalculator
                    .divide(item.t.getTotal_mileage() * 3.6E06,
                            time, 1, BigDecimal.ROUND_HALF_UP)
                    .divideBy(1000, 1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue() + " km/h";
            helper.setText(R.id.tv_speed, speed);
        } else {
            helper.setText(R.id.tv_duration, AppUtils.formatTime(0));
        }
    }

    @Override
    public void convertHead(BaseViewHolder helper, JourneySection item) {
        //日期，行程距离，单位：km
        helper.setText(R.id.tv_date, item.header);
        // Mileage is divided by 1000 and rounded half up to one decimal, so 12345 shows as 12.3
        // km. Item rows use the same conversion for tv_mileage.
        helper.setText(R.id.tv_total_mileage, DecimalCalculator
                .divide(item.totalMileage, 1000, 1, BigDecimal.ROUND_HALF_UP).doubleValue() + " km");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, getStickyHeaderId());
    }

    public int getStickyHeaderId() {
        return SECTION_HEADER_VIEW;
    }

    /**
     * One row of the sectioned list. The two-argument constructor makes a date header, and the
     * other wraps one journey. totalMileage is read only by convertHead, so it matters only on
     * header rows.
     */
    public static class JourneySection extends SectionEntity<JourneyBean> {
        public double totalMileage;

        public JourneySection(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public JourneySection(JourneyBean journeyBean) {
            super(journeyBean);
        }
    }
}
