/*
 * Fixes the lifecycle hooks of a bottom sheet fragment. Variables are set before inflation, views
 * after creation, and the sheet behaviour when the dialog first starts. Each resume calls one of
 * two visibility hooks, the first-time hook exactly once per fragment instance.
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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base bottom sheet: shows the layout the subclass names in a BottomSheetDialog. Once the sheet
 * is shown, mBehavior holds its behaviour and setupWindowAttr runs.
 */
public abstract class BaseBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * The fragment must be attached to an Activity, because the context is cast to one.
     */
    protected Activity mContext;

    protected Resources mRes;

    /**
     * Stays null until the first onStart of a BottomSheetDialog, and also if the dialog is of
     * another type.
     */
    protected BottomSheetBehavior<FrameLayout> mBehavior;

    /**
     * Cleared on the first onResume, so every later resume goes to onUserVisible.
     */
    private boolean mFirstUserVisible = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
        mRes = context.getResources();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVariables();
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    /**
     * The sheet view exists only once the dialog is shown, which super.onStart does.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The null check makes setupWindowAttr run only once, though onStart runs again each time
        // the sheet comes back.
        if (mBehavior == null && getDialog() instanceof BottomSheetDialog) {
            mBehavior = ((BottomSheetDialog) getDialog()).getBehavior();
            // Runs after mBehavior is set, so an override can use it, for example to change the
            // sheet state.
            setupWindowAttr();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume gives onFirstUserVisible; the second and later give onUserVisible.
        if (mFirstUserVisible) {
            mFirstUserVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    public abstract int getContentViewLayoutID();

    /**
     * Runs before the view is inflated.
     */
    public void initVariables() {
    }

    /**
     * Gets the view just inflated from the subclass layout.
     */
    public abstract void initViews(View view, Bundle savedInstanceState);

    public void setupWindowAttr() {
    }

    public void onFirstUserVisible() {
    }

    public void onUserVisible() {
    }
}
