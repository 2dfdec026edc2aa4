/*
 * Shows a five-page first-run guide in a fullscreen ViewPager, each page a GuideFragment, with a
 * sliding indicator and a start button that appears only on the last page. The page listener moves
 * the indicator with the scroll and fades the indicator layer out while moving from the fourth
 * page to the fifth. It also fades the start button in or out as the last page is entered or left.
 * Pressing start stores that the guide should not show again, opens the main screen and finishes
 * with a fade transition.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.fragment.GuideFragment;

import listener.AnimationListenerAdapter;

import app.core.Navigator;

import app.prefs.PreferencesManager;

import app.util.AppUtils;

public class GuideActivity extends AppBaseActivity {

    public ViewPager pager;
    public Button startButton;
    public ImageView indicatorImage;
    public RelativeLayout indicatorLayout;
    /**
     * Drives the adapter count, the offscreen limit and every last-page check below.
     */
    public final int pageCount = 5;

    @Override
    public void initVariables() {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_guide_host;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().getDecorView().setBackground(null);
        pager = findViewById(R.id.vp_pager);
        indicatorLayout = findViewById(R.id.rl_ctrl_layer);
        startButton = findViewById(R.id.btn_start);
        indicatorImage = findViewById(R.id.iv_indicator);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesManager.getInstance().setShowGuide(false);
                Navigator.openMain(mContext);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        setupPager();
    }

    public final void setupPager() {
        GuidePagerAdapter adapter = new GuidePagerAdapter(getViewFragmentManager());
        pager.setAdapter(adapter);
        // A limit of 5 with 5 pages keeps every guide fragment alive instead of recreating it
        // while swiping.
        pager.setOffscreenPageLimit(pageCount);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // While scrolling from index 3 toward index 4, alpha falls as 1 - 2 * offset, so
                // at offset 0.25 it is 0.5 and the layer is fully faded halfway through the swipe.
                if(position == pageCount - 2){
                    float v = 1 - 2 * positionOffset;
                    indicatorLayout.setAlpha(v);
                }else if(position == pageCount - 1){
                    indicatorLayout.setAlpha(0);
                }

                // One indicator step is 8 dp plus 6 dp; at position 2 with offset 0.5 the
                // indicator shifts 2.5 * 14 dp = 35 dp.
                float itemWidth = AppUtils.dp2px(GuideActivity.this, 8.0F) +
                        AppUtils.dp2px(GuideActivity.this, 6.0F);
                float x = (position + positionOffset) * itemWidth;
                indicatorImage.setTranslationX(x);
            }

            @Override
            public void onPageSelected(int position) {
                if(position == pageCount - 1){
                    startButton.clearAnimation();
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Visibility is set when the fade starts, so the button is visible for
                            // the whole 500 ms.
                            startButton.setVisibility(View.VISIBLE);
                        }
                    });
                    alphaAnimation.setDuration(500);
                    startButton.startAnimation(alphaAnimation);
                }else{
                    // Only a visible button is faded out; it becomes INVISIBLE, keeping its layout
                    // space, when the fade ends.
                    if(startButton.getVisibility() == View.VISIBLE){
                        startButton.clearAnimation();
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setAnimationListener(new AnimationListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                startButton.setVisibility(View.INVISIBLE);
                            }
                        });
                        alphaAnimation.setDuration(500);
                        startButton.startAnimation(alphaAnimation);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setupBaseActivityOptions() {
        super.setupBaseActivityOptions();
        // Adds the fullscreen window flag on top of whatever options the base class sets.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.newInstance(position);
        }
    }
}
