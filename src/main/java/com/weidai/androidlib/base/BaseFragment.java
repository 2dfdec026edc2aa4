/*
 * Base class for content fragments with the same hook order as the dialog base: initVariables,
 * then inflation into the container without attaching to it, then initViews. Visibility is
 * dispatched from two places, onResume and setUserVisibleHint. Each fires only when the other
 * condition also holds, so a ViewPager page counts as shown only when it is both resumed and the
 * current page.
 */
package com.weidai.androidlib.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base fragment: inflates the layout the subclass names, hands the view to initViews and reports
 * when the page first becomes visible to the user (also inside a ViewPager) and each time after.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mContext;

    protected Resources mRes;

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

    @Override
    public void onResume() {
        super.onResume();
        // Outside a ViewPager the hint stays at its default of true, so every resume dispatches; a
        // page that is off screen waits for setUserVisibleHint instead.
        if (getUserVisibleHint()) {
            dispatchUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager can set the hint before the page is resumed; isResumed holds the dispatch
        // back until then, and onResume makes it, so one showing is reported once.
        if (isVisibleToUser && isResumed()) {
            dispatchUserVisible();
        }
    }

    /**
     * A new view is first visible again, so its data is loaded once more.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFirstUserVisible = true;
    }

    /**
     * Example: the first showing calls onFirstUserVisible and swiping away and back calls
     * onUserVisible. After onDestroyView, the next showing counts as a first one again.
     */
    private void dispatchUserVisible() {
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

    public abstract void initViews(View view, Bundle savedInstanceState);

    public void onFirstUserVisible() {
    }

    public void onUserVisible() {
    }
}
