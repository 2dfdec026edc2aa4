/*
 * Builds a dialog with up to two buttons from fields set through the setters before it is shown.
 * initViews hides every part first. It then shows the title, the message and each button only when
 * that value was supplied, and updateDivider draws the separator only when both buttons show. The
 * dialog is not cancelable. An optional countdown keeps the negative button disabled for five
 * seconds.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

public class CustomDialog extends AppBaseDlgFrag {

    public String title;
    public String message;
    public SpannableStringBuilder messageSpannable;        //当设置了字符串形式的消息，messageSpannable的优先级最高
    public int messageGravity;

    public int positiveTextRes;
    public int negativeTextRes;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public boolean countdownEnabled;
    /**
     * At most one button is bolded, and only a button whose text resource is set.
     */
    public boolean boldButtons;        //为true时加粗消极按钮，否则加粗积极按钮

    //控件变量
    public TextView titleView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public ImageView dividerView;

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        titleView = rootView.findViewById(R.id.dlg_title);
        messageView = rootView.findViewById(R.id.dlg_message);
        positiveButton = rootView.findViewById(R.id.dlg_btn_positive);
        negativeButton = rootView.findViewById(R.id.dlg_btn_negative);
        dividerView = rootView.findViewById(R.id.dlg_divider);
        // Everything starts hidden so only configured parts appear; the message uses INVISIBLE
        // rather than GONE, so it keeps its space even when empty.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.INVISIBLE);

        // These calls must come before updateDivider, which reads the visibility they set.
        setPositiveButton(positiveTextRes, positiveListener);
        setNegativeButton(negativeTextRes, negativeListener);

        if (!TextUtils.isEmpty(title)) {
            showTitle(title);
        }

        // An empty spannable falls through to the plain string; if both are empty the message
        // stays invisible.
        if (null != messageSpannable && messageSpannable.length() > 0) {
            showMessage(messageSpannable, messageGravity);
        } else if (!TextUtils.isEmpty(message)) {
            showMessage(new SpannableStringBuilder(message), messageGravity);
        }

        setCancelable(false);
        updateDivider();

        if (countdownEnabled) {
            negativeButton.setTextColor(getResources().getColor(R.color.text_color_sec));
            negativeButton.setEnabled(false);

            // The Runnable reposts itself every second: remainingSeconds 5 down to 1 shows "(5)"
            // to "(1)", then at 0 the plain text returns and the button is enabled; the last
            // decrement to -1 posts nothing, so it stops.
            negativeButton.post(new Runnable() {
                public int remainingSeconds = 5;

                @Override
                public void run() {

                    if (remainingSeconds > 0) {
                        negativeButton.setText(mContext.getString(negativeTextRes) + "(" + remainingSeconds + ")");
                        negativeButton.postDelayed(this, 1000);
                    } else {
                        negativeButton.setText(mContext.getString(negativeTextRes));
                        negativeButton.setTextColor(getResources().getColor(R.color.text_color_main));
                        negativeButton.setEnabled(true);
                    }
                    remainingSeconds--;
                }
            });

        }
    }

    /**
     * 更新分割线状态
     */
    public final void updateDivider() {

        // With one or no visible button the divider is hidden and both buttons get the plain
        // selector background.
        if (positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);

            negativeButton.setBackgroundResource(R.drawable.selector_dialog_button);
            positiveButton.setBackgroundResource(R.drawable.selector_dialog_button);
        }
    }

    /**
     * 显示消息
     *
     * @param spannableBuilder 消息信息
     */
    public final void showMessage(SpannableStringBuilder spannableBuilder, int gravity) {

        messageView.setText(spannableBuilder);
        // LinkMovementMethod lets clickable spans in the message respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // Gravity 0, the unset field value, keeps the gravity from the layout.
        if (gravity != 0) {
            messageView.setGravity(gravity);
        }

        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置积极的按钮
     *
     * @param stringID 字符串资源文件ID
     * @param listener 监听者
     */
    public final void setPositiveButton(int stringID, View.OnClickListener listener) {

        // An unset resource id of 0 leaves the layout's text; the button becomes visible only when
        // a listener is given, whatever its text.
        if (stringID > 0) {
            positiveButton.setText(stringID);

            // Bold when boldButtons is false; the negative button is bolded only in the opposite
            // case.
            positiveButton.getPaint().setFakeBoldText(!boldButtons);
        }

        if (null != listener) {
            positiveButton.setOnClickListener(listener);
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置消极的按钮
     *
     * @param stringID 字符串资源文件ID
     * @param listener 监听者
     */
    public final void setNegativeButton(int stringID, View.OnClickListener listener) {
        if (stringID > 0) {
            negativeButton.setText(stringID);

            if (boldButtons) {
                negativeButton.getPaint().setFakeBoldText(true);
            }
        }

        if (null != listener) {
            negativeButton.setOnClickListener(listener);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示标题
     *
     * @param title 标题
     */
    public final void showTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.layout_dialog;
    }

    /**
     * These setters only store values that initViews reads, so calling them after the views are
     * built changes nothing on screen.
     */
    public void setMessageSpannable(SpannableStringBuilder spannableBuilder) {
        messageSpannable = spannableBuilder;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    public void setPositiveTextRes(int positiveTextRes) {
        this.positiveTextRes = positiveTextRes;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setNegativeTextRes(int negativeTextRes) {
        this.negativeTextRes = negativeTextRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public Object createPresenter() {
        return null;
    }
}
