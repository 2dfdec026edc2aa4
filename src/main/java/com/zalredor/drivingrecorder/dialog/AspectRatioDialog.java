/*
 * Offers six aspect-ratio choices and a cancel button. Each choice reports a Size to the callback
 * and then dismisses the dialog; the original choice reports null instead of a Size, so receivers
 * must handle null. setRatioText may be called before the view exists: it then keeps the text in
 * pendingText, and initViews applies it once ratioText is found.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

public class AspectRatioDialog extends AppBaseDlgFrag {

    public TextView ratioText;
    public RatioCallback callback;
    public String pendingText;

    /**
     * Because RatioCallback is an abstract class rather than an interface, callers must subclass
     * it and cannot pass a lambda.
     */
    public static abstract class RatioCallback {
        public abstract void onRatioSelected(Size size);
    }

    public static AspectRatioDialog newInstance(RatioCallback callback) {
        AspectRatioDialog dialog = new AspectRatioDialog();
        dialog.callback = callback;

        return dialog;
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        ratioText = view.findViewById(R.id.tvRatio);

        View.OnClickListener listener = createClickListener();
        view.findViewById(R.id.btOriginal).setOnClickListener(listener);
        view.findViewById(R.id.btn11).setOnClickListener(listener);
        view.findViewById(R.id.btn34).setOnClickListener(listener);
        view.findViewById(R.id.btn43).setOnClickListener(listener);
        view.findViewById(R.id.btn169).setOnClickListener(listener);
        view.findViewById(R.id.btn916).setOnClickListener(listener);
        view.findViewById(R.id.tvCancel).setOnClickListener(listener);

        // TextUtils.isEmpty is true for both null and "", so the layout's default text stays when
        // nothing was set earlier.
        if (!TextUtils.isEmpty(pendingText)) {
            ratioText.setText(pendingText);
        }
    }

    @Override
    public void setupWindowAttr(View view) {
        super.setupWindowAttr(view);
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.AlertDialogStyle);
        // The back button can close the dialog, but a tap outside it cannot, because touch-outside
        // canceling is turned off on the next line.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_aspect_ratio;
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == R.id.btOriginal) {
                    if (callback != null) {
                        // null stands for the original choice; this is the only branch that passes
                        // no Size.
                        callback.onRatioSelected(null);
                    }

                    dismiss();
                } else if (id == R.id.btn11) {
                    if (callback != null) {
                        callback.onRatioSelected(new Size(1, 1));
                    }

                    dismiss();
                } else if (id == R.id.btn916) {
                    if (callback != null) {
                        // Size takes width first, so 9:16 gives width 9 and height 16, a frame
                        // taller than it is wide, while btn169 gives the reverse.
                        callback.onRatioSelected(new Size(9, 16));
                    }

                    dismiss();
                } else if (id == R.id.btn169) {
                    if (callback != null) {
                        callback.onRatioSelected(new Size(16, 9));
                    }

                    dismiss();
                } else if (id == R.id.btn34) {
                    if (callback != null) {
                        callback.onRatioSelected(new Size(3, 4));
                    }

                    dismiss();
                } else if (id == R.id.btn43) {
                    if (callback != null) {
                        callback.onRatioSelected(new Size(4, 3));
                    }

                    dismiss();
                } else if (id == R.id.tvCancel) {
                    // Cancel dismisses without calling the callback, so the caller receives no
                    // selection at all.
                    dismiss();
                }
            }
        };
    }

    /**
     * Before initViews, ratioText is null, so the text is stored and each later call replaces it.
     * After initViews, the text goes straight to the view and pendingText is no longer read.
     */
    public void setRatioText(String text) {
        if (ratioText == null) {
            pendingText = text;
            return;
        }

        ratioText.setText(text);
    }
}
