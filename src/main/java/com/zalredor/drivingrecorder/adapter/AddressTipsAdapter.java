/*
 * Binds address search tips to list rows, highlighting the search keyword in each tip's name and
 * trimming the district text before joining it with the street address. Callers set keyword and
 * districtKeyword through the setters, and convert reads both on every bind, so a change shows
 * only once rows are rebound. An empty keyword shows the plain name, and an empty district keyword
 * shows only the address text.
 */
package com.zalredor.drivingrecorder.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.AddressTipBean;

/**
 * 输入提示适配器
 */
public class AddressTipsAdapter extends BaseQuickAdapter<AddressTipBean, BaseViewHolder> {
    public Context context;
    //关键字
    public String keyword = "";
    //区域关键字
    public String districtKeyword = "";
    //高亮色
    public int highlightColor;

    public AddressTipsAdapter(Context context) {
        super(R.layout.list_item_address_tips);
        this.context = context;
        // The highlight color is read from resources once here and reused for every bound row.
        highlightColor = context.getResources().getColor(R.color.color_highlight);
    }

    /**
     * Highlights the first case-sensitive match of keyword in the title. It then shortens the
     * district by the district keyword before appending the address text.
     */
    @Override
    public void convert(BaseViewHolder helper, AddressTipBean item) {
        // 1.处理地址名称
        String name = item.getTip().getName();
        if (TextUtils.isEmpty(keyword)) {
            helper.setText(R.id.tv_title, name);
        } else {
            SpannableString spannableString = new SpannableString(name);
            int nameIndex = name.indexOf(keyword);
            if (nameIndex >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(highlightColor), nameIndex, nameIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            helper.setText(R.id.tv_title, spannableString);
        }

        // 2.处理区+街道
        String district = item.getTip().getDistrict();
        if (TextUtils.isEmpty(district) || TextUtils.isEmpty(districtKeyword)) {
            // Without a district or without a district keyword, the address text is shown on its own.
            helper.setText(R.id.tv_address_info, item.getTip().getAddress());
        } else {
            //去掉区域关键字及其之前的部分
            String streetName = item.getTip().getAddress();
            // lastIndexOf drops everything up to and including the last match of the keyword. For
            // district "ABC" and keyword "AB", index is 0 and realIndex is 2, so the district
            // becomes "C".
            int index = district.lastIndexOf(districtKeyword);
            if (index >= 0) {
                int realIndex = index + districtKeyword.length();
                // When the keyword ends the district, realIndex equals its length, so the district
                // is left whole instead of becoming empty.
                if (realIndex < district.length()) {
                    district = district.substring(realIndex);
                    // The trimmed district is stored back on the bean, and the text below reads
                    // the bean's district instead of the local variable.
                    item.setDistrict(district);
                }
            }
            helper.setText(R.id.tv_address_info, item.getDistrict() + streetName);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setDistrictKeyword(String districtKeyword) {
        this.districtKeyword = districtKeyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
