/*
 * Lets the user set up spoken reading of notifications: which apps, voice type, speed, on/off, and
 * a battery-related option, each stored through PreferencesManager. onFirstVisible copies the
 * stored values into the fields, labels and switches, and the pickers and app dialog write changes
 * back and refresh the labels. A TtsPlayer is built from play info cached in MyApplication, or in
 * onInfo after the presenter's loadPlayInfo returns. The presenter also hands installed apps to
 * onAllAppLoad. The voiceType and voiceSpeed fields are shared by the pickers' checkmarks and
 * playTestVoice, which speaks a sample only once a player exists.
 */
package com.zalredor.drivingrecorder.activity;

import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.view.contract.AppListView;
import app.view.contract.LifecycleCallback;
import app.core.AccountManager;
import app.core.Navigator;
import app.core.TtsPlayer;
import app.prefs.PreferencesManager;
import app.presenter.AppInfoPresenter;
import app.util.AppUtils;

import com.qmuiteam.qmui.widget.QMUIWrapContentListView;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.AppBean;
import com.zalredor.drivingrecorder.bean.AppPackageBean;
import com.zalredor.drivingrecorder.bean.PlayInfoBean;
import com.zalredor.drivingrecorder.constants.VoiceSpeed;
import com.zalredor.drivingrecorder.constants.VoiceType;
import com.zalredor.drivingrecorder.dialog.AppSelDialog;

import java.util.List;

/**
 * Implements AppListView, so AppInfoPresenter reports back to this activity through onInfo and
 * onAllAppLoad.
 */
public class NotificationPlayActivity extends AppBaseActivity<LifecycleCallback> implements AppListView {
    public SwitchCompat notificationSwitch;
    public SwitchCompat batterySwitch;
    public TextView voiceTypeText;
    public TextView speedText;
    public TextView appNamesText;
    /**
     * Current selections, filled from preferences in onFirstVisible and replaced by the pickers;
     * they stay null if no enum constant matches the stored value.
     */
    public VoiceType voiceType;
    public VoiceSpeed voiceSpeed;

    /**
     * Null until initPlayer or onInfo builds it; playTestVoice returns early while it is null, and
     * onStop halts it if it is speaking.
     */
    public TtsPlayer player;

    @Override
    public LifecycleCallback createPresenter() {
        // The presenter gets this activity as its view and answers loadPlayInfo and
        // loadInstalledApps through onInfo and onAllAppLoad.
        return new AppInfoPresenter(this);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_notification_play;
    }

    @Override
    public void initVariables() {

    }

    public final void initTitle() {
        View titleView = findViewById(R.id.ll_title);
        TextView titleText = titleView.findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.title_notification_play));
        ImageView backButton = titleView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        notificationSwitch = findViewById(R.id.switch_notification);
        batterySwitch = findViewById(R.id.switch_battery);
        voiceTypeText = findViewById(R.id.tv_voice_type);
        speedText = findViewById(R.id.tv_speed);
        appNamesText = findViewById(R.id.tv_app);

        View.OnClickListener listener = createClickListener();
        findViewById(R.id.ll_select_app).setOnClickListener(listener);
        voiceTypeText.setOnClickListener(listener);
        speedText.setOnClickListener(listener);
        notificationSwitch.setOnClickListener(listener);
        batterySwitch.setOnClickListener(listener);
    }

    /**
     * Joins app names with two spaces and no trailing separator, so A, B, C gives "A  B  C"; an
     * empty list gives the all_apps string instead.
     */
    public final String joinAppNames(List<AppPackageBean> apps) {
        StringBuilder builder = new StringBuilder();
        int count = apps.size();
        for(int i = 0; i < count; i++) {
            AppPackageBean app = apps.get(i);
            builder.append(app.appName);
            if(i < count-1) {
                builder.append("  ");
            }
        }
        if(builder.length() == 0) {
            builder.append(getString(R.string.all_apps));
        }
        return builder.toString();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();

        int voiceTypeType = PreferencesManager.getInstance().getNotificationPlayVoiceType();
        VoiceType[] voiceTypes = VoiceType.values();
        // There is no break, so if several constants share the stored type the last one wins; if
        // none match, voiceType keeps its earlier value.
        for(VoiceType type : voiceTypes) {
            if(type.getType() == voiceTypeType) {
                voiceType = type;
            }
        }
        if(voiceType != null) {
            voiceTypeText.setText(voiceType.getName());
        }

        int voiceSpeedType = PreferencesManager.getInstance().getNotificationPlayVoiceSpeed();
        VoiceSpeed[] speeds = VoiceSpeed.values();
        // Same lookup for speed: the last matching constant wins, and with no match voiceSpeed and
        // its label are left unchanged.
        for(VoiceSpeed speed : speeds) {
            if(speed.getSpeedType() == voiceSpeedType) {
                voiceSpeed = speed;
            }
        }
        if(voiceSpeed != null) {
            speedText.setText(voiceSpeed.getName());
        }

        String apps = joinAppNames(PreferencesManager.getInstance().getNotificationPlayApps());
        appNamesText.setText(apps);

        // The notification flag's getter takes a Context, while the recording flag's does not.
        notificationSwitch.setChecked(PreferencesManager.getInstance().isNotificationPlayEnabled(mContext));
        batterySwitch.setChecked(PreferencesManager.getInstance().isPlayNotificationWhenRecording());

        // The player is set up here only for VIP accounts; otherwise it is first built when the
        // notification switch is turned on.
        if(AccountManager.getInstance().hasVip()) {
            initPlayer();
        }
    }

    @Override
    public void onInfo(PlayInfoBean info) {
        // Caching the info lets later initPlayer calls build a player at once, without another
        // loadPlayInfo request.
        MyApplication.getInstance().setPlayInfo(info);
        player = new TtsPlayer(mContext, info.getAppId(), info.getSecretId(), info.getSecretKey());
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all five clickable views and dispatches on the view id.
                switch (view.getId()) {
                    case R.id.ll_select_app:
                        // The loading dialog is shown before the loadInstalledApps() call; it is not
                        // hidden in this class.
                        showLoadingDialog("");
                        getPresenter().loadInstalledApps();
                        break;

                    case R.id.tv_voice_type:
                        showVoiceTypePicker();
                        break;

                    case R.id.tv_speed:
                        showSpeedPicker();
                        break;

                    case R.id.switch_notification:
                        boolean isChecked = notificationSwitch.isChecked();
                        // If the preference refuses the change, the switch is forced back off and
                        // no player is created.
                        if(!PreferencesManager.getInstance().setNotificationPlayEnabled(mContext, isChecked)) {
                            notificationSwitch.setChecked(false);
                            return;
                        }
                        // A player is built only when enabling and only if none exists yet, so
                        // repeated toggles reuse the same one.
                        if(player == null && isChecked) {
                            initPlayer();
                        }
                        break;

                    case R.id.switch_battery:
                        isChecked = batterySwitch.isChecked();
                        // Turning this option off on API 23+ checks whether the app is exempt from
                        // battery optimization; if not, it opens the exemption request and shows a
                        // guiding toast.
                        if(!isChecked) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                if(!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                                    Navigator.requestIgnoreBatteryOptimization(mContext);
                                    showToastCenter("请找到「安驾记录仪」APP，禁用电池优化选项");
                                }
                            }
                        }
                        // The new state is stored in every case, after any battery prompt.
                        PreferencesManager.getInstance().setPlayNotificationWhenRecording(isChecked);
                        break;
                }
            }
        };
    }

    /**
     * Cached play info builds the player at once. Without it, a loading dialog is shown, the
     * presenter's loadPlayInfo() is called, and onInfo builds the player from the info it receives.
     */
    public final void initPlayer() {
        PlayInfoBean playInfo = MyApplication.getInstance().getPlayInfo();
        if(playInfo == null) {
            showLoadingDialog("");
            getPresenter().loadPlayInfo();
        } else {
            player = new TtsPlayer(mContext, playInfo.getAppId(), playInfo.getSecretId(), playInfo.getSecretKey());
        }
    }

    /**
     * 展示音色选择器
     */
    public final void showVoiceTypePicker() {
        // Adapter over every VoiceType constant in declaration order; a row's position is the
        // constant's ordinal, so getItem indexes values() directly.
        BaseAdapter typeAdapter = new BaseAdapter() {

            private LayoutInflater inflater = LayoutInflater.from(mContext);

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused when one is passed in; only otherwise is a new row
                // inflated.
                if(view == null) {
                    view = inflater.inflate(R.layout.item_popup_check_option, null);
                }
                TextView text = view.findViewById(R.id.item_text);
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                VoiceType type = getItem(position);
                text.setText(type.getName());
                VoiceType currentType = voiceType;
                // Reference comparison checks only the row equal to the current voiceType; when
                // voiceType is null, no row is checked.
                boolean isChecked = currentType == type;
                checkBox.setChecked(isChecked);
                return view;
            }

            @Override
            public VoiceType getItem(int position) {
                return VoiceType.values()[position];
            }

            @Override
            public int getCount() {
                return VoiceType.values().length;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        // The popup is 250 dp wide, and the list inside it is capped at 500 dp tall.
        final int width = AppUtils.dp2px(mContext, 250f);
        final int maxHeight = AppUtils.dp2px(mContext, 500f);
        final QMUIPopup builder = QMUIPopups.popup(mContext, width);
        QMUIWrapContentListView list = new QMUIWrapContentListView(mContext, maxHeight);
        list.setAdapter(typeAdapter);
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VoiceType type = (VoiceType) parent.getItemAtPosition(position);
                // The field and the preference are updated before playTestVoice, so the sample
                // already uses the new voice; the popup is dismissed last.
                voiceType = type;
                voiceTypeText.setText(type.getName());
                PreferencesManager.getInstance().setNotificationPlayVoiceType(type.getType());
                playTestVoice();
                builder.dismiss();
            }
        });
        list.setDivider(null);

        int verticalPadding = AppUtils.dp2px(mContext, 10f);
        list.setPadding(0, verticalPadding, 0, verticalPadding);

        builder.view(list);
        builder.animStyle(0);
        builder.shadow(true);
        builder.shadowElevation(AppUtils.dp2px(mContext, 6f), 1f);
        builder.show(voiceTypeText);
    }

    /**
     * Applies the current speed and voice type to the player, then speaks a fixed sample. The
     * loading dialog shown first is hidden either on a request error or when playback starts.
     */
    public final void playTestVoice() {
        if(player == null) {
            return;
        }
        showLoadingDialog("");

        player.setSpeed(voiceSpeed.getSpeedType());
        player.setVoiceType(voiceType.getType());

        String msg = "这是一条测试语音，供调试声音类型与语速使用";
        player.speak(msg, new TtsExceptionHandler() {
            @Override
            public void onRequestException(TtsException e) {
                hideLoadingDialog();
            }
        }, new TtsPlayer.EmptyTtsCallback() {
            @Override
            public void onTTSPlayStart() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * 展示语速选择器
     */
    public final void showSpeedPicker() {
        // Same structure as the voice type picker, but over the VoiceSpeed constants and checked
        // against voiceSpeed.
        BaseAdapter typeAdapter = new BaseAdapter() {

            private LayoutInflater inflater = LayoutInflater.from(mContext);

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if(view == null) {
                    view = inflater.inflate(R.layout.item_popup_check_option, null);
                }
                TextView text = view.findViewById(R.id.item_text);
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                VoiceSpeed speed = getItem(position);
                text.setText(speed.getName());
                VoiceSpeed currentSpeed = voiceSpeed;
                boolean isChecked = currentSpeed == speed;
                checkBox.setChecked(isChecked);
                return view;
            }

            @Override
            public VoiceSpeed getItem(int position) {
                return VoiceSpeed.values()[position];
            }

            @Override
            public int getCount() {
                return VoiceSpeed.values().length;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        final int width = AppUtils.dp2px(mContext, 250f);
        final int maxHeight = AppUtils.dp2px(mContext, 500f);
        final QMUIPopup builder = QMUIPopups.popup(mContext, width);
        QMUIWrapContentListView list = new QMUIWrapContentListView(mContext, maxHeight);
        list.setAdapter(typeAdapter);
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VoiceSpeed type = (VoiceSpeed) parent.getItemAtPosition(position);
                // The selection is stored in both the field and preferences before the sample
                // plays, because playTestVoice reads voiceSpeed.
                voiceSpeed = type;
                speedText.setText(type.getName());
                PreferencesManager.getInstance().setNotificationPlayVoiceSpeed(type.getSpeedType());
                playTestVoice();
                builder.dismiss();
            }
        });
        list.setDivider(null);

        int verticalPadding = AppUtils.dp2px(mContext, 10f);
        list.setPadding(0, verticalPadding, 0, verticalPadding);

        builder.view(list);
        builder.animStyle(0);
        builder.shadow(true);
        builder.shadowElevation(AppUtils.dp2px(mContext, 6f), 1f);
        builder.show(speedText);
    }

    @Override
    public void onAllAppLoad(List<AppBean> userApp) {
        // Runs once the presenter has the installed apps after loadInstalledApps; the packages
        // picked in the dialog are saved and the label is rebuilt through joinAppNames.
        AppSelDialog.newInstance(getString(R.string.title_select_app), userApp, new AppSelDialog.AppSelCallback() {
            @Override
            public void onSelected(List<AppPackageBean> packNames) {
                PreferencesManager.getInstance().setNotificationPlayApps(packNames);
                appNamesText.setText(joinAppNames(packNames));
            }
        }).show(getViewFragmentManager());
    }

    @Override
    public void onStop() {
        // Stops any sample still speaking once the activity is no longer visible.
        if(player != null && player.isPlaying()) {
            player.stop();
        }
        super.onStop();
    }
}
