/*
 * Base class for dialog fragments: it keeps the host activity and its resources on attach, removes
 * the dialog title, inflates the subclass's layout and then calls the hooks in a fixed order.
 * initVariables runs before inflation, setupWindowAttr runs right after inflation while a dialog
 * exists, and initViews runs once the view belongs to the fragment. Each resume then calls
 * onFirstUserVisible the first time and onUserVisible every time after.
 */
package com.weidai.androidlib.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base dialog: a title-less dialog showing the layout the subclass names. The layout is inflated
 * with its own layout params, which setupWindowAttr gets before the view goes into the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity mContext;

    protected Resources mRes;

    /**
     * Cleared by the first onResume and never set back, so every later resume goes to
     * onUserVisible, even after the view has been recreated.
     */
    private boolean mFirstUserVisible = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
        mRes = context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current theme and only removes the title area; setStyle has to run before the
        // dialog is built, and onCreate comes before that.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVariables();
        // The dialog gives no container, so a throwaway parent keeps the layout's own size.
        View view = inflater.inflate(getContentViewLayoutID(), new FrameLayout(inflater.getContext()), false);
        // getDialog() is null when the fragment is shown embedded instead of as a dialog, and
        // window setup is then skipped.
        if (getDialog() != null) {
            setupWindowAttr(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstUserVisible) {
            mFirstUserVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    public View findViewFromLayout(View rootView, int id) {
        return rootView.findViewById(id);
    }

    public abstract int getContentViewLayoutID();

    /**
     * Runs before the view is inflated.
     */
    public void initVariables() {
    }

    public abstract void initViews(View view, Bundle savedInstanceState);

    /**
     * Sets up the dialog window; dialogView still carries the layout params of its layout.
     */
    public void setupWindowAttr(View dialogView) {
    }

    public void onFirstUserVisible() {
    }

    public void onUserVisible() {
    }
}
