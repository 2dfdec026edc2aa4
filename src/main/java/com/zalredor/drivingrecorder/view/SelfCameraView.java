/*
 * Wraps a CameraView as a dashcam screen that records video in fixed-length segments and stamps a
 * live text overlay onto the preview. initCamera must run first: it stores the orientation, picks
 * a location source and creates the TimeTicker, then configureCamera applies recording settings
 * and registers the callback that drives everything else. When the camera opens, location updates
 * and ticks start. Location reports fill the shared speedText, altitudeText, statusText and
 * userComment fields, and each tick renders the detached info panel to a bitmap that is shown in
 * overlayImage and scaled to the view's shorter side. Photos are written off the main thread with
 * userComment stored in EXIF.
 */
package com.zalredor.drivingrecorder.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.CamcorderProfile;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import io.reactivex.Observable;

import common.DecimalCalculator;

import app.rx.ResultCallback;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.service.NotificationPlayService;

import constants.PermissionNames;

import core.DefaultLocationSource;
import app.core.GpsLocationSource;
import app.core.LocationService;
import app.core.PositionReporter;
import app.core.RecordingService;
import app.core.StorageHelper;

import device.DeviceUtils;

import com.otaliastudios.cameraview.CameraListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import permission.PermissionChecker;

import app.prefs.PreferencesManager;

import com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan;

import tracker.TimeTicker;

import app.util.AppUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import com.otaliastudios.cameraview.size.SizeSelectors;

public class SelfCameraView extends FrameLayout {

    public Context context;
    public CameraView cameraView;
    public CameraListener cameraListener;
    public PositionReporter locationSource;
    public TimeTicker timeTicker;
    public int orientation;
    /**
     * Latest address text from a successful location report; savePicture writes it into EXIF, and
     * it is skipped while empty.
     */
    public String userComment;
    /**
     * Written by the location listener and onCameraOpened and read on each tick by
     * updateOverlayText; they stay null until the first write.
     */
    public CharSequence speedText, statusText, altitudeText;
    public ImageView overlayImage, sidePanelImage;
    public TextView topLabel, leftLabel, rightLabel, subtitleView, addressView;
    public View infoPanel, sidePanel;
    /**
     * screenWidth/screenHeight are the device screen size read once in the constructor, margin is
     * the base side margin before scaling, and infoFlags is the address-part bit mask read by
     * appendInfo.
     */
    public int screenWidth, screenHeight, margin, infoFlags;
    public QMUIAlignMiddleImageSpan iconSpan;
    public Canvas canvas;

    /**
     * Resizes an overlay only when its height changes, so a call with the same height but a
     * different margin changes nothing; this skips a relayout on every tick when the size is
     * steady.
     */
    public final void applyLayoutSize(View view, int height, int margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params.height == height) {
            return;
        }
        params.height = height;
        params.rightMargin = margin;
        params.leftMargin = margin;
        params.bottomMargin = margin;
        view.setLayoutParams(params);
        LogUtils.logDebug("onLayout height:" + params.height + ", rightMargin:" + params.rightMargin);
    }


    /**
     * Caps the preview to the profile's frame height for the chosen resolution: along height in
     * landscape, along width otherwise. If the device has no such profile, 1080, 20,000,000 and
     * 156,000 are used.
     */
    private void setPreviewStreamSize(CameraView cameraView) {
        int quality = PreferencesManager.getInstance().getVideoResolution();
        CamcorderProfile cp = CamcorderProfile.get(quality);
        int width;
        int bitRate, audioRate;
        if (cp != null) {
            width = cp.videoFrameHeight;
            bitRate = cp.videoBitRate;
            audioRate = cp.audioBitRate;
        } else {
            width = 1080;
            bitRate = 20_000_000;
            audioRate = 156_000;
        }
        cameraView.setPreviewStreamSize(orientation == Configuration.ORIENTATION_LANDSCAPE ? SizeSelectors.maxHeight(width) : SizeSelectors.maxWidth(width));


        // Video bit rate is the profile rate times the quality preference, e.g. 20,000,000 × 0.8 =
        // 16,000,000; the codec is switched only when the codec preference equals 5 and is
        // otherwise left unchanged.
        float quaCoefficient = PreferencesManager.getInstance().getVideoQuality();
        if (PreferencesManager.getInstance().getVideoCodec() == 5) {
            cameraView.setVideoCodec(VideoCodec.H_265);
        }
        cameraView.setVideoBitRate((int) (bitRate * quaCoefficient));
        cameraView.setAudioBitRate(audioRate);
    }

    /**
     * timeTicker is created in initCamera, so that must run before this.
     */
    public final void stopTracking() {
        // destroyCamera sets locationSource to null, so it can be missing here.
        if (locationSource != null) {
            locationSource.stop();
        }
        timeTicker.stop();
        MyApplication.getInstance().setRecording(false);
    }


    /**
     * Scales margin and panel heights by sz divided by the screen's shorter side, rounded half-up
     * to six decimals. Example: screen 1080×2340, sz 540 gives ratio 0.5, so margin 16 becomes 8
     * and a 200 px panel becomes 100 px. The panels are never attached to the window, so their
     * height is 0 until captureView has laid them out; until then the image is left alone.
     */
    public final void scaleOverlays(int sz) {
        double ratio = DecimalCalculator.divide(sz, Math.min(screenWidth, screenHeight), 6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double scale = margin * ratio;
        int scaleWidth = (int) scale;
        scale = infoPanel.getHeight() * ratio;
        int scaleHeight = (int) scale;
        if (scaleHeight > 0) {
            applyLayoutSize(overlayImage, scaleHeight, scaleWidth);
        }

        scale = sidePanel.getHeight() * ratio;
        scaleHeight = (int) scale;
        // The side image is only resized while it is visible; initCamera hides it when the logo
        // watermark is off.
        if (scaleHeight > 0 && sidePanelImage.getVisibility() == View.VISIBLE) {
            applyLayoutSize(sidePanelImage, scaleHeight, scaleWidth);
        }
    }


    public final void savePicture(PictureResult result) {

        // Writing and EXIF tagging run on the io scheduler, and the toast runs on the main thread.
        Observable.just(result)
                .subscribeOn(Schedulers.io())
                .map(new Function<PictureResult, File>() {
                    @Override
                    public File apply(PictureResult r) {
                        File file = StorageHelper.getInstance().createPhotoFile();
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(r.getData());
                            } finally {
                                fos.close();
                            }
                            // The comment is stored Base64-encoded from UTF-8 bytes rather than as
                            // raw text.
                            if (!TextUtils.isEmpty(userComment)) {
                                ExifInterface exif = new ExifInterface(file);
                                exif.setAttribute(ExifInterface.TAG_USER_COMMENT, Base64.encodeToString(userComment.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
                                exif.saveAttributes();
                            }
                        } catch (Exception e) {
                            file = null;
                        }
                        return file;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<File>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onResult(File file) {
                        if (file == null) {
                            ToastUtils.showToastResId(R.string.photo_failed);
                        } else {
                            ToastUtils.showToastResId(R.string.snapshot_success);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Reached only for errors raised by the stream itself, not for errors
                        // caught inside apply.
                        ToastUtils.showToastText(getResources().getString(R.string.photo_failed) + "：" + throwable.getMessage());
                    }
                });
    }


    public SelfCameraView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The camera layout is attached to this view. The info and side panels are inflated
        // without a parent and never added, so they are shown only as bitmaps made by captureView.
        View view = inflater.inflate(R.layout.self_camera_view, this, true);
        infoPanel = inflater.inflate(R.layout.layout_info_panel_wrapper, this, false);
        sidePanel = inflater.inflate(R.layout.layout_info_side_panel_wrapper, this, false);
        topLabel = infoPanel.findViewById(R.id.tv_datetime);
        subtitleView = infoPanel.findViewById(R.id.tv_subtitle);
        leftLabel = infoPanel.findViewById(R.id.tv_left);
        addressView = infoPanel.findViewById(R.id.tv_address);
        rightLabel = infoPanel.findViewById(R.id.tv_right);


        cameraView = view.findViewById(R.id.camera);
        overlayImage = view.findViewById(R.id.overlay_view);
        sidePanelImage = view.findViewById(R.id.side_panel_view);

        screenWidth = DeviceUtils.getScreenWidth(this.context);
        screenHeight = DeviceUtils.getScreenHeight(this.context);

        margin = getResources().getDimensionPixelSize(R.dimen.marginOne);
        // One Canvas is reused for every captureView call and is pointed at each new bitmap in
        // turn.
        canvas = new Canvas();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a real size change rescales the overlays, using the shorter side of the new bounds.
        if (changed) {
            LogUtils.logDebug("onLayout:left:" + l + ", top:" + t + ", right:" + r + ", bottom:" + b);
            int width = r - l;
            int height = b - t;
            scaleOverlays(Math.min(width, height));
        }
    }

    /**
     * Stops location and the ticker before closing, so no ticks redraw the overlay for a closed
     * camera. It uses timeTicker, so initCamera must have run.
     */
    public void closeCamera() {
        stopTracking();
        cameraView.close();
    }

    /**
     * Releases and drops the location source so it is not reused, then tears down the camera.
     */
    public void destroyCamera() {
        if (locationSource != null) {
            locationSource.release();
            locationSource = null;
        }
        cameraView.destroy();
    }

    /**
     * Applies the watermark preferences each time the camera opens. addressView shows the custom
     * watermark text and is hidden when that text is empty.
     */
    public final void updateInfoVisibility() {
        boolean isDateTimeVisible = PreferencesManager.getInstance().isWaterMarkTimeEnabled();
        topLabel.setVisibility(isDateTimeVisible ? VISIBLE : GONE);
        boolean isAddressVisible = PreferencesManager.getInstance().isWaterMarkAddressEnabled();
        subtitleView.setVisibility(isAddressVisible ? VISIBLE : GONE);
        boolean isAltitudeVisible = PreferencesManager.getInstance().isWaterMarkAltitudeEnabled();
        leftLabel.setVisibility(isAltitudeVisible ? VISIBLE : GONE);
        boolean isSpeedVisible = PreferencesManager.getInstance().isWaterMarkSpeedEnabled();
        rightLabel.setVisibility(isSpeedVisible ? VISIBLE : GONE);
        String info = PreferencesManager.getInstance().getCustomWaterMarkerContent();
        if (TextUtils.isEmpty(info)) {
            addressView.setVisibility(GONE);
        } else {
            addressView.setVisibility(VISIBLE);
            addressView.setText(info);
        }

    }

    /**
     * Does nothing when there is no camera view; otherwise it stops a running recording or starts
     * a new one.
     */
    public void toggleRecording() {
        if (cameraView == null) {
            return;
        }
        if (cameraView.isTakingVideo()) {
            stopVideo();
        } else {
            startRecording();
        }
    }

    /**
     * When no file can be created, a toast is shown and no recording starts; the segment rollover
     * in onVideoTaken also goes through here.
     */
    public void startRecording() {
        File file = StorageHelper.getInstance().createVideoFile();
        if (file == null) {
            ToastUtils.showToastResId(R.string.startRecordError);
            return;
        }
        cameraView.takeVideo(file);
    }

    public void stopVideo() {
        cameraView.stopVideo();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Measures with UNSPECIFIED specs so the detached view takes its natural size, then lays it
     * out at that size. A zero width or height returns null, and callers keep their previous
     * bitmap. Each call allocates a new ARGB_8888 bitmap.
     */
    public final Bitmap captureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = null;
        if (width != 0 && height != 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    // Each bit of infoFlags enables one part of the address text
    public final void appendInfo(StringBuilder info, PositionReporter.PositionData pd) {
        String pro = pd.getProvince();
        String street = pd.getStreet();
        String city = pd.getCity();
        String district = pd.getDistrict();
        String streetNo = pd.getStreetNo();
        String nearBy = pd.getName();
        // Parts are joined with no separator, in a fixed order. Example: infoFlags 0x0B (1+2+8)
        // appends province, city and street, and skips district, number and the nearby name even
        // if present.
        if ((infoFlags & 1) != 0) {
            if (!TextUtils.isEmpty(pro)) {
                info.append(pro);
            }
        }
        if ((infoFlags & 2) != 0) {
            if (!TextUtils.isEmpty(city)) {
                info.append(city);
            }
        }
        if ((infoFlags & 4) != 0) {
            if (!TextUtils.isEmpty(district)) {
                info.append(district);
            }
        }
        if ((infoFlags & 8) != 0) {
            if (!TextUtils.isEmpty(street)) {
                info.append(street);
            }
        }
        if ((infoFlags & 0x10) != 0) {
            if (!TextUtils.isEmpty(streetNo)) {
                info.append(streetNo);
            }
        }
        if ((infoFlags & 0x20) != 0) {
            if (!TextUtils.isEmpty(nearBy)) {
                info.append("靠近").append(nearBy);
            }
        }
        // Falls back to the full address when no enabled part had text; this works because the
        // caller passes an empty builder.
        if (info.length() == 0) {
            info.append(pd.getAddress());
        }
    }

    /**
     * Runs once per tick: it pushes the texts into the detached panel, renders it to a bitmap for
     * the overlay and rescales it to this view's current shorter side. The altitude label always
     * takes the shared altitudeText field, not a parameter.
     */
    public final synchronized void updateOverlayText(CharSequence dateTime, CharSequence right, CharSequence subtitle) {
        topLabel.setText(dateTime);
        rightLabel.setText(right);
        leftLabel.setText(altitudeText);
        subtitleView.setText(subtitle);
        infoPanel.invalidate();
        Bitmap bitmap = captureView(infoPanel);
        if (null != bitmap) {
            overlayImage.setImageBitmap(bitmap);
        }
        int sz = Math.min(getRight() - getLeft(), getBottom() - getTop());
        scaleOverlays(sz);
    }

    public void setSelfClickable(boolean selfClickable) {
        cameraView.setSelfClickable(selfClickable);
    }

    public void setWideAngleCamera(boolean wideAngleCamera) {
        cameraView.setWideAngleCamera(wideAngleCamera);
    }

    /**
     * Returns 1 while the camera options are not yet available, e.g. before the camera opens.
     */
    public float getWideCameraValue() {
        CameraOptions frame = cameraView.getCameraOptions();
        if (frame == null) {
            return 1;
        }
        return frame.getWideAngleZoom();
    }

    /**
     * Must run before openCamera, closeCamera and stopTracking, because it sets the orientation
     * used by openCamera and setPreviewStreamSize and creates timeTicker. The live-dot icon is
     * sized to 13 dp.
     */
    public void initCamera(int orientation, Facing facing) {
        this.orientation = orientation;
        int dp = AppUtils.dp2px(context, 13);
        Drawable drawable = context.getDrawable(R.drawable.ic_live_dot);
        drawable.setBounds(0, 0, dp, dp);
        iconSpan = new QMUIAlignMiddleImageSpan(drawable, QMUIAlignMiddleImageSpan.ALIGN_MIDDLE, 1.3f);
        infoFlags = PreferencesManager.getInstance().getWaterMarkAddressInfos();
        int locationSource = PreferencesManager.getInstance().getLocationSource();
        // Location source preference 1 picks GpsLocationSource, 2 picks LocationService, and any
        // other value picks DefaultLocationSource.
        switch (locationSource) {
            case 1:
                this.locationSource = new GpsLocationSource(context);
                break;
            case 2:
                this.locationSource = new LocationService(context);
                break;
            default:
                this.locationSource = new DefaultLocationSource(context);
                break;
        }
        this.locationSource.setListener(new PositionReporter.ReportListener() {
            @Override
            public void onReported(PositionReporter.PositionData pd) {
                // The report is ignored until the labels exist.
                if (subtitleView != null && rightLabel != null) {
                    StringBuilder info = new StringBuilder();
                    // Only type 0 updates the address, speed and altitude; any other type builds
                    // an error line with the type code and leaves the earlier speed and altitude
                    // text in place.
                    if (pd.getType() == 0) {
                        appendInfo(info, pd);
                        userComment = info.toString();
                        // Multiplies by 3.6 to turn m/s into km/h and truncates, e.g. 12.9 m/s
                        // gives 46.44, shown as 46 km/h.
                        float speed = pd.getSpeed() * 3.6f;
                        int intSpeed = (int) speed;
                        speedText = intSpeed + " km/h";
                        MyApplication.getInstance().setSpeed(intSpeed);

                        altitudeText = "海拔：" + ((int) pd.getAltitude()) + " 米";
                    } else {
                        info.append("定位异常，错误码:" + pd.getType());
                    }
                    // Status text and city are updated only when the builder has text, so an empty
                    // fallback address keeps the previous status.
                    if (!TextUtils.isEmpty(info)) {
                        MyApplication.getInstance().setCity(pd.getCity());
                        // The first four characters are replaced by the icon span
                        SpannableStringBuilder ssb = new SpannableStringBuilder("[spa" + info);
                        // "[spa" is exactly four characters, so the span covers only the
                        // placeholder and the text follows the icon.
                        ssb.setSpan(iconSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        statusText = ssb;
                    }
                }
            }
        });
        // Resets the shared speed so no value from an earlier session is kept before the first
        // report.
        MyApplication.getInstance().setSpeed(0);

        timeTicker = new TimeTicker(new TimeTicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(String currentTime) {
                // Each tick passes the latest speed and status strings to the overlay; until a
                // report arrives they hold whatever onCameraOpened set, or null.
                updateOverlayText(currentTime, speedText, statusText);
            }
        });


        // The logo panel is rendered once here, not on each tick; when it is off, the image is
        // hidden but keeps its space.
        boolean showLogoPanel = PreferencesManager.getInstance().isWaterMarkLogoEnabled();
        if (showLogoPanel) {
            Bitmap bitmap = captureView(sidePanel);
            if (null != bitmap) {
                sidePanelImage.setImageBitmap(bitmap);
            }
        } else {
            sidePanelImage.setVisibility(INVISIBLE);
        }
        configureCamera(cameraView, facing);
        NotificationPlayService.startService(context);
    }


    /**
     * Fixed settings: Camera2 engine, video mode, flash off and device orientation ignored. Audio
     * follows the preference.
     */
    public final void configureCamera(CameraView cameraView, Facing facing) {
        final boolean recordAudio = PreferencesManager.getInstance().isRecordAudioInVideo();
        cameraView.setEngine(Engine.CAMERA2);
        setPreviewStreamSize(cameraView);

        // The segment length preference is in minutes, e.g. 3 gives 180,000 ms, after which the
        // library ends the clip.
        int duration = (int) (PreferencesManager.getInstance().getVideoRecordTimeSection() * 60000L);
        cameraView.setFlash(Flash.OFF);
        cameraView.setAudio(recordAudio ? Audio.ON : Audio.OFF);
        cameraView.setFacing(facing);
        cameraView.setMode(Mode.VIDEO);
        cameraView.setVideoMaxDuration(duration);
        cameraView.setUseDeviceOrientation(false);
        cameraView.addCameraListener(new CameraListener() {

            // True only between a segment rollover in onVideoTaken and the next recording start,
            // so the new segment is not reported to RecordingService or the outer listener as a
            // new session. Every other callback clears it.
            boolean autoRestart = false;

            @Override
            public void onVideoRecordingStart() {
                // Whether or not a new session was reported, the app-wide recording flag is set on
                // each start.
                if (!autoRestart) {
                    RecordingService.getInstance().onRecordStart();
                    if (cameraListener != null) {
                        cameraListener.onVideoRecordingStart();
                    }
                }
                autoRestart = false;
                MyApplication.getInstance().setRecording(true);
            }

            @Override
            public void onVideoRecordingEnd() {
                MyApplication.getInstance().setRecording(false);
                autoRestart = false;
            }

            @Override
            public void onCameraClosed() {
                // Stops location and the ticker so the overlay stops updating while the camera is
                // closed.
                stopTracking();
                if (cameraListener != null) {
                    cameraListener.onCameraClosed();
                }
                autoRestart = false;
            }

            @Override
            public void onWideAngleChanged(boolean opened) {
                if (cameraListener != null) {
                    cameraListener.onWideAngleChanged(opened);
                }
            }

            @Override
            public void onCameraOpened(@NonNull CameraOptions frame) {
                updateInfoVisibility();
                autoRestart = false;

                // Location starts only when the permission is granted and a source exists;
                // otherwise the status line explains why. The ticker starts in all cases, so the
                // overlay shows time even without location.
                if (PermissionChecker.isGranted(context, PermissionNames.LOCATION)) {
                    if (locationSource == null) {
                        statusText = "定位功能未初始化";
                    } else {
                        statusText = "正在定位...";
                        locationSource.start();
                    }
                } else {
                    statusText = "定位权限缺失";
                }
                timeTicker.start();

                if (cameraListener != null) {
                    cameraListener.onCameraOpened(frame);
                }
                MyApplication.getInstance().setRecording(false);
            }

            @Override
            public void onCameraError(@NonNull CameraException event) {
                autoRestart = false;
                // Reasons 1 and 2 share the camera error toast, 3 shows the video error and 4 the
                // image data error; any other reason shows no toast but is still passed on to the
                // outer listener.
                switch (event.getReason()) {
                    case 1:
                    case 2:
                        ToastUtils.showToastResId(R.string.camera_error);
                        break;
                    case 3:
                        ToastUtils.showToastResId(R.string.video_capture_error);
                        break;
                    case 4:
                        ToastUtils.showToastResId(R.string.image_data_failed);
                        break;
                }
                if (cameraListener != null) {
                    cameraListener.onCameraError(event);
                }
                MyApplication.getInstance().setRecording(false);

            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // Empty picture data is sent through the error path with reason 4, so the user
                // sees the image-data toast instead of a failed save.
                if (result.getData() == null) {
                    onCameraError(new CameraException(4));
                } else {
                    savePicture(result);
                }
            }

            @Override
            public void onVideoTaken(@NonNull VideoResult videoResult) {
                autoRestart = false;
                switch (videoResult.getTerminationReason()) {
                    // Reasons 1 and 2 continue recording into a new file
                    case 1:
                    case 2:
                        // Set before startRecording so that the start callback for the next
                        // segment sees it and skips the session-start notifications.
                        autoRestart = true;
                        startRecording();
                        break;
                    default:
                        // RecordingService is told of the end only when an outer listener is set,
                        // the same condition as the outer callback.
                        if (cameraListener != null) {
                            RecordingService.getInstance().onRecordEnd();
                            cameraListener.onVideoRecordingEnd();
                        }
                        break;
                }
            }
        });

    }

    public void takePicture() {
        // No picture while recording, or while a picture is being taken.
        if (!cameraView.isTakingPicture() && !cameraView.isTakingVideo()) {
            cameraView.takePicture();
        }
    }

    public void setupCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    /**
     * RecordingService is notified before the snapshot is taken, and the snapshot result arrives
     * through onPictureTaken like a normal picture.
     */
    public void takeSnapshot() {
        RecordingService.getInstance().onCaptureStop();
        cameraView.takePictureSnapshot();
    }

    /**
     * Uses the orientation stored by initCamera together with the app's current screen
     * orientation.
     */
    public void openCamera() {
        cameraView.open(orientation, MyApplication.getInstance().getScreenOrientation());
    }

    public boolean isCameraOpened() {
        return cameraView.isOpened();
    }

    public boolean isRecording() {
        return cameraView.isTakingVideo();
    }

    /**
     * A tolerance of 0 accepts only sizes with exactly this ratio, and it replaces the resolution
     * cap set by setPreviewStreamSize.
     */
    public void setPreviewAspect(int width, int height) {
        AspectRatio sz = AspectRatio.of(width, height);
        cameraView.setPreviewStreamSize(SizeSelectors.aspectRatio(sz, 0.0F));
    }
}
