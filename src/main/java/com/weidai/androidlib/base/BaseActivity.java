/*
 * Fixes the order of activity setup so subclasses only fill in steps. onCreate runs window
 * options, then variables, then the layout, then view setup, each after the one before it.
 */
package com.weidai.androidlib.base;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity: applies the window options, prepares the variables, sets the layout the
 * subclass names and then lets it set up its views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AppCompatActivity mContext;

    protected Resources mRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first, so the platform's own setup is done before any subclass hook.
        super.onCreate(savedInstanceState);
        // Both fields are set before any hook runs, so every hook can use them.
        mContext = this;
        mRes = getResources();
        // Window features must be requested before setContentView, which is why this step comes
        // first.
        setupBaseActivityOptions();
        initVariables();
        setContentView(getContentViewLayoutID());
        // Views exist only from here on, after setContentView.
        initViews(savedInstanceState);
    }

    /**
     * Window options such as the navigation bar; runs before the layout is set.
     */
    public void setupBaseActivityOptions() {
    }

    public abstract int getContentViewLayoutID();

    /**
     * Runs before the layout is set, so it must not look up views.
     */
    public void initVariables() {
    }

    public abstract void initViews(Bundle savedInstanceState);
}
