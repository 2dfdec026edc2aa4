/*
 * Presents a bottom sheet that lists labelled integer choices, marks the current one and reports
 * the tapped key. The factory keeps the title, choices, current value and listener as plain
 * fields. initViews binds the title and close icon, and onFirstUserVisible later inflates the rows
 * into the container that initViews found. Tapping a row passes its key to the listener and closes
 * the dialog.
 */
package com.zalredor.drivingrecorder.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueSelDialog extends AppBaseDlgFrag {
    public String title;

    /**
     * A LinkedHashMap, so rows appear in insertion order; keys are the reported values and map
     * values are the labels.
     */
    public LinkedHashMap<Integer, String> values;

    public int selectedValue;

    public LayoutInflater inflater;

    public LinearLayout container;

    public ValueSelListener listener;

    public static ValueSelDialog newInstance(String title, LinkedHashMap<Integer, String> values, int selectedValue, ValueSelListener listener) {
        ValueSelDialog dialog = new ValueSelDialog();
        dialog.title = title;
        dialog.values = values;
        dialog.selectedValue = selectedValue;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {
        super.initVariables();
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        container = rootView.findViewById(R.id.layout_container);

        final View.OnClickListener clickListener = createClickListener();
        rootView.findViewById(R.id.iv_dismiss).setOnClickListener(clickListener);

        tvTitle.setText(title);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        // Without choices the sheet shows only its title and close icon.
        if (null == values) {
            return;
        }

        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            // Inflating against the container with attachToRoot false keeps the row's layout
            // params; the row is then added explicitly below.
            View view = inflater.inflate(R.layout.dialog_item_value_sel, container, false);
            CheckedTextView checkedTextView = view.findViewById(R.id.chk_sel_txt);
            checkedTextView.setText(entry.getValue());
            // Only rows whose key equals selectedValue are checked; with unique keys that is at
            // most one.
            checkedTextView.setChecked(entry.getKey() == selectedValue);
            // The key travels as the view tag so the click handler can read which choice was
            // tapped.
            view.setTag(entry.getKey());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    // With no listener a tap neither reports nor dismisses, leaving the sheet
                    // open.
                    if (null != tag && null != listener) {
                        listener.onValueSelected(tag);
                        dismiss();
                    }
                }
            });
            container.addView(view);
        }
    }

    @Override
    public void setupWindowAttr(View rootView) {
        super.setupWindowAttr(rootView);
        Window window = getDialog().getWindow();
        // Removing the decor padding, making the background transparent, and using full width with
        // bottom gravity lets the content sit flush along the bottom edge of the screen, with the
        // rest dimmed by half.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getAttributes().windowAnimations = R.style.Default_Animation;
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.dimAmount = 0.5f;
        window.setAttributes(wlp);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_value_sel;
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dismiss:
                        dismiss();
                        break;
                }
            }
        };
    }

    public interface ValueSelListener {
        void onValueSelected(int value);
    }
}
