/*
 * Binds purchasable plans to rows showing name, price, an optional per-month price and a best-deal
 * badge. The row whose product ID equals selectedProductId gets the selected background and
 * colors. The ID starts empty, so no row looks selected until setSelectedProductId is called and
 * the list is rebound.
 */
package com.zalredor.drivingrecorder.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.ProductBean;

import app.util.NumberFormatUtils;

import common.DecimalCalculator;

/**
 * 付款列表适配器
 */
public class PayListAdapter extends BaseQuickAdapter<ProductBean, BaseViewHolder> {
    public String selectedProductId = "";//已选中的商品ID

    public PayListAdapter() {
        super(R.layout.list_item_vip_list);
    }

    @Override
    public void convert(BaseViewHolder helper, ProductBean item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        helper.setText(R.id.tv_title, item.getProductName());
        TextView tvPrice = helper.getView(R.id.tv_price);
        TextView tvPriceSign = helper.getView(R.id.tv_price_sign);
        tvPrice.setText(NumberFormatUtils.formatDouble(item.getPayPrice()));
        //月均价
        if (item.getTimeLimit() < 32) {//一个月以内，无需计算月均值
            // For a time limit of 31 the per-month label is hidden; for 365 it is shown.
            helper.setVisible(R.id.tv_price_of_month, false);
        } else {
            // The monthly figure is price × 30 / timeLimit to two decimals. Price 98 over 365
            // gives 2940 / 365, about 8.05. Results under 0.01 are raised to 0.01 so the label
            // never reads zero.
            double averagePerMonth = DecimalCalculator.multiply(item.getPayPrice(), 30)
                    .divideBy(item.getTimeLimit(), 2, 1)
                    .doubleValue();
            if (averagePerMonth < 0.01) {
                averagePerMonth = 0.01;
            }
            helper.setText(R.id.tv_price_of_month, NumberFormatUtils.formatDouble(averagePerMonth) + "元/月");
        }

        //颜色
        int priceColor;
        int nameColor;
        View llItem = helper.getView(R.id.ll_item);
        // TextUtils.equals handles nulls, so a null product ID counts as selected only when
        // selectedProductId is also null.
        if (TextUtils.equals(selectedProductId, item.getProductId())) {
            llItem.setBackgroundResource(R.drawable.bg_vip_item_selected);
            priceColor = tvPrice.getResources().getColor(R.color.color_1181f0);
            nameColor = tvPrice.getResources().getColor(R.color.color_2c384a);
        } else {
            llItem.setBackgroundResource(R.drawable.bg_vip_item_unselected);
            priceColor = tvPrice.getResources().getColor(R.color.color_999999);
            nameColor = tvPrice.getResources().getColor(R.color.color_999999);
        }

        //最佳推荐
        helper.setVisible(R.id.tv_recommend, item.isBestDeal());

        //颜色设置
        tvTitle.setTextColor(nameColor);
        tvPrice.setTextColor(priceColor);
        tvPriceSign.setTextColor(priceColor);
    }

    public void setSelectedProductId(String selectedProductId) {
        // Only stores the ID, and rows keep their old colors until the caller rebinds them.
        this.selectedProductId = selectedProductId;
    }
}
