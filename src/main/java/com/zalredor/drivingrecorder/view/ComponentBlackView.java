/*
 * Full-screen panel showing a clock, the speed from MyApplication and the battery level, and
 * showing an overlay image only while recording. Attaching starts a self-reposting one-second
 * tick, but only when the show-info preference is on, and detaching removes it. The tick also
 * shifts two weighted spacer views every two minutes. The host reacts to the exit text and close
 * button through an ExitListener and swaps the background with applyLightTheme or applyDarkTheme.
 */
package com.zalredor.drivingrecorder.view;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;

import app.prefs.PreferencesManager;

import app.util.DateUtils;

public class ComponentBlackView extends FrameLayout {

    private Context context;

    /**
     * Sum of the two spacer weights; the left weight cycles below it and the right takes the
     * remainder.
     */
    private final int totalWeight = 6;
    private TextView timeView;
    private TextView speedView;
    private TextView batteryView;
    private View recordIndicator;
    private ExitListener exitListener;
    private ViewGroup rootLayout;
    private View leftDragView;
    private View rightDragView;
    private Runnable tickRunnable;
    /**
     * Static, so every instance shares and advances the same left weight; it starts at 2 and
     * cycles 2, 3, 4, 5, 1.
     */
    private static int tickCount = 2;
    private View overlayView;

    public ComponentBlackView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    protected void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_component_black_view, this, true);

        rootLayout = view.findViewById(R.id.rl_root_layout);
        recordIndicator = view.findViewById(R.id.iv_record_indicator);
        timeView = view.findViewById(R.id.tv_camera_time);
        speedView = view.findViewById(R.id.tv_current_speed);
        batteryView = view.findViewById(R.id.tv_black_battery);
        leftDragView = view.findViewById(R.id.v_drag_left);
        rightDragView = view.findViewById(R.id.v_drag_right);
        overlayView = view.findViewById(R.id.iv_keepout);

        View.OnClickListener clickListener = createClickListener();
        view.findViewById(R.id.tv_exit).setOnClickListener(clickListener);
        view.findViewById(R.id.ib_close).setOnClickListener(clickListener);

        tickRunnable = new Runnable() {
            // Both start at 0, so the first tick refreshes the battery and sets the spacer weights
            // at once rather than after a minute or two.
            private long lastRefreshMillis = 0;
            private long lastTickMillis = 0;

            @Override
            public void run() {
                // Returning here also skips the repost at the end, so a missing view stops the
                // loop.
                if (timeView == null
                        || speedView == null
                        || batteryView == null
                        || leftDragView == null
                        || rightDragView == null) return;
                long millis = System.currentTimeMillis();
                String time = DateUtils.formatDate("HH:mm", millis);
                timeView.setText(time);
                speedView.setText(MyApplication.getInstance().getSpeed() + " km/h");
                if (millis - lastRefreshMillis > 60 * 1000) {
                    lastRefreshMillis = millis;
                    updateBattery();
                }
                if (millis - lastTickMillis > 120 * 1000) {
                    lastTickMillis = millis;
                    // Worked through: with tickCount 2 the left spacer gets weight 2 and the right
                    // 4; then 3/3, 4/2, 5/1, and after 5 the wrap below resets it to 1, giving
                    // 1/5.
                    setDragWeights(tickCount);
                    tickCount++;
                    tickCount = tickCount >= totalWeight ? 1 : tickCount;
                }
                // The overlay follows the recording flag on every tick, so a change shows within a
                // second.
                if (MyApplication.getInstance().isRecording()) {
                    showOverlay();
                } else {
                    hideOverlay();
                }

                // View.postDelayed queues the next run on this view's handler;
                // onDetachedFromWindow removes it, which with the null guard is how the loop ends.
                postDelayed(this, 1000);
            }
        };
    }

    private void hideOverlay() {
        if (overlayView != null
                && overlayView.getVisibility() != INVISIBLE) {
            overlayView.setVisibility(INVISIBLE);
        }
    }

    public void showOverlay() {
        if (overlayView != null
                && overlayView.getVisibility() != VISIBLE) {
            overlayView.setVisibility(VISIBLE);
        }
    }

    /**
     * Both spacers must sit in a LinearLayout, since their params are cast to
     * LinearLayout.LayoutParams; setting the params again makes the new weights take effect.
     */
    private void setDragWeights(int leftWeight) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftDragView.getLayoutParams();
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightDragView.getLayoutParams();
        leftParams.weight = leftWeight;
        rightParams.weight = totalWeight - leftWeight;
        leftDragView.setLayoutParams(leftParams);
        rightDragView.setLayoutParams(rightParams);
    }

    /**
     * The light theme uses a white background and shows the record indicator only when the
     * show-info preference is on.
     */
    public void applyLightTheme() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        if (PreferencesManager.getInstance().isShowInfoInBlackScreen()) {
            recordIndicator.setVisibility(VISIBLE);
        } else {
            recordIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * The dark theme hides the record indicator whatever the preference says.
     */
    public void applyDarkTheme() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black_1));
        recordIndicator.setVisibility(INVISIBLE);
    }

    private void updateBattery() {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a whole percentage, shown after
        // a fixed label.
        int value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        String text = "电量：" + value + "%";
        batteryView.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        // Without the preference the tick is never posted, so time, speed, battery and overlay
        // keep their inflated state.
        if (preferencesManager != null && preferencesManager.isShowInfoInBlackScreen()) {
            post(tickRunnable);
        } else {
            recordIndicator.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    public ComponentBlackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_close:
                        exitListener.onExit();
                        break;
                    case R.id.tv_exit:
                        // The exit text closes only when the exit dark-mode operation preference
                        // is 0; any other value leaves the tap with no effect here, while the
                        // close button always calls the listener.
                        if (PreferencesManager.getInstance().getExitDarkModeOperation() == 0) {
                            if (exitListener != null) {
                                exitListener.onExit();
                            }
                        }
                    default:
                        break;
                }
            }
        };
    }

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    public interface ExitListener {
        void onExit();
    }

}
