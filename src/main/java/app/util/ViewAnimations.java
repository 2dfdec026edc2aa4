/*
 * Animates views in two ways: ValueAnimator-driven changes to alpha or layout height, and XML view
 * animations loaded from resources that show a view when they start or hide it when they end. The
 * height methods write the animated value into the view's LayoutParams on each frame over 200 ms,
 * so the view must already have LayoutParams. Among the fade and height methods, only expandHeight
 * changes visibility.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalredor.drivingrecorder.R;

import listener.AnimationListenerAdapter;

public class ViewAnimations {


	/**
	 * 透明度
	 */
	public static void fadeOut(final View view, long millis, android.animation.Animator.AnimatorListener listener) {
		// Alpha runs from 1 to 0 over millis. The view's visibility is left alone, so the optional
		// listener is the place to act when the fade ends.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		if (listener != null) {
			valueAnimator.addListener(listener);
		}
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if (view != null) {
					view.setAlpha((float) valueAnimator.getAnimatedValue());
				}
			}
		});
		valueAnimator.setDuration(millis);
		valueAnimator.start();
	}

	/**
	 * 透明度
	 */
	public static void fadeIn(final View view, long millis) {
		// Starts from alpha 0 whatever the view's current alpha, so a half-faded view jumps to
		// fully transparent first.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if (view != null) {
					view.setAlpha((float) valueAnimator.getAnimatedValue());
				}
			}
		});
		valueAnimator.setDuration(millis);
		valueAnimator.start();
	}


	/**
	 * 折叠(通过设置视图的高度)
	 */
	public static void collapseHeight(final View view) {
		int finalHeight = view.getMeasuredHeight();
		// A view that is unmeasured or already collapsed (height 0) is left alone. When the
		// animation finishes, the view stays visible at height 0.
		if (finalHeight == 0) {
			return;
		}

		ValueAnimator mAnimator = ValueAnimator.ofInt(finalHeight, 0);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if (view != null) {
					Integer temp = (Integer) valueAnimator.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = temp;
					view.setLayoutParams(layoutParams);
				}
			}
		});

		mAnimator.setDuration(200);
		mAnimator.start();
	}

	/**
	 * 展开(设置视图的高度)
	 */
	public static void expandHeight(final View view, int finalHeight) {
		// Compares against the measured height, not the LayoutParams height. In every other case
		// the animation restarts from 0, so a partly open view first snaps shut.
		if (view.getMeasuredHeight() == finalHeight) {
			return;
		}

		ValueAnimator mAnimator = ValueAnimator.ofInt(0, finalHeight);
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The view becomes visible only when the animation starts, so a GONE view appears
				// at height 0 and then grows.
				view.setVisibility(View.VISIBLE);
			}
		});
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if (view != null) {
					Integer temp = (Integer) valueAnimator.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = temp;
					view.setLayoutParams(layoutParams);
				}
			}
		});

		mAnimator.setDuration(200);
		mAnimator.start();
	}

	/**
	 * 播放进入动画，动画开始时显示view
	 */
	public static void showWithEnterAnimation(final View view) {
		// Visibility changes in onAnimationStart, so the view does not show before its first
		// animated frame.
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.panel_enter);

		animation.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});

		// 通过代码来设置启动动画
		view.startAnimation(animation);
	}

	/**
	 * 播放进入动画，动画开始时显示view
	 */
	public static void showWithSlideAnimation(final View view) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.panel_slide_in);

		animation.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});

		// 通过代码来设置启动动画
		view.startAnimation(animation);
	}

	/**
	 * 播放退出动画，动画结束时隐藏view
	 *
	 * @param hideView 隐藏视图 View.GONE | View.INVISIBLE
	 */
	public static void hideWithExitAnimation(final View view, final int hideView) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.panel_exit);

		animation.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is applied only after the exit animation finishes, so the view stays
				// on screen while it plays.
				view.setVisibility(hideView);
			}
		});

		// 通过代码来设置隐藏动画
		view.startAnimation(animation);
	}

	/**
	 * 播放退出动画，动画结束时隐藏view
	 *
	 * @param hideView 隐藏视图 View.GONE | View.INVISIBLE
	 */
	public static void hideWithSlideAnimation(final View view, final int hideView) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.panel_slide_out);

		animation.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// As with the exit animation, the view stays on screen until the slide-out ends.
				view.setVisibility(hideView);
			}
		});

		// 通过代码来设置隐藏动画
		view.startAnimation(animation);
	}
}
