/*
 * Shows one guide page made of two images, picked from two parallel drawable arrays by the page
 * position passed to newInstance.
 */
package com.zalredor.drivingrecorder.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.weidai.androidlib.base.BaseFragment;
import com.zalredor.drivingrecorder.R;

public class GuideFragment extends BaseFragment {

    /**
     * Both arrays are indexed with the same position, which is reduced modulo this array's length,
     * so secondImageIds must be at least as long.
     */
    public static final int[] firstImageIds = {
            R.drawable.icon_guide_first_1,
            R.drawable.icon_guide_first_2,
            R.drawable.icon_guide_first_3,
            R.drawable.icon_guide_first_4,
            R.drawable.icon_guide_first_5,
    };

    public static final int[] secondImageIds = {
            R.drawable.icon_guide_second_1,
            R.drawable.icon_guide_second_2,
            R.drawable.icon_guide_second_3,
            R.drawable.icon_guide_second_4,
            R.drawable.icon_guide_second_5,
    };

    /**
     * Stays 0 when no arguments were set, giving the first page.
     */
    public int position = 0;

    public static GuideFragment newInstance(int pos) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_arg_position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_guide;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        setImages(view);
    }

    public final void setImages(View rootView) {
        ImageView imageViewFirst = rootView.findViewById(R.id.img_guide_first);
        ImageView imageViewSecond = rootView.findViewById(R.id.img_guide_second);
        // Relies on position having been set in onCreate, which runs before the fragment's view is
        // built.
        imageViewFirst.setImageResource(firstImageIds[position]);
        imageViewSecond.setImageResource(secondImageIds[position]);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Wraps the requested page into range: with five images, position 7 becomes 2.
            position = bundle.getInt("bundle_arg_position") % firstImageIds.length;
        }
    }
}
