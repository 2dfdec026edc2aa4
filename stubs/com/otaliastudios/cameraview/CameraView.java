/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library (setSelfClickable, setWideAngleCamera, open(orientation,
 * screenOrientation)). It is a plain camera with one lens and no image sensor: opening needs the
 * CAMERA permission and reports to the listeners, as closing does; a video creates its file, fills
 * it while it records with plain filler bytes at the set bit rates and reports its start and end,
 * also when the set maximum length ends it; a picture or snapshot gives
 * the JPEG bytes of a plain black frame of the size the preview stream selector picks.
 */
package com.otaliastudios.cameraview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraView extends FrameLayout {

    /** Landscape frame sizes this camera offers, smallest first. */
    private static final List<Size> SIZES = Arrays.asList(new Size(640, 480), new Size(1280, 720),
            new Size(1920, 1080), new Size(3840, 2160));

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Runnable maxDurationReached = () -> endVideo(VideoResult.REASON_MAX_DURATION_REACHED);
    /** Fills the file being recorded once a second. */
    private final Runnable writeVideo = new Runnable() {
        @Override
        public void run() {
            writeVideoBytes();
            mainHandler.postDelayed(this, 1000);
        }
    };
    /** The plain bytes a video is filled with. */
    private static final byte[] FILLER = new byte[64 * 1024];

    private Engine engine = Engine.CAMERA1;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private Audio audio = Audio.ON;
    private Mode mode = Mode.PICTURE;
    private VideoCodec videoCodec = VideoCodec.DEVICE_DEFAULT;
    private int videoBitRate;
    private int audioBitRate;
    private int videoMaxDuration;
    private boolean useDeviceOrientation = true;
    private boolean wideAngleCamera;
    private SizeSelector previewStreamSize;
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;
    private int screenOrientation;

    /** Set while the camera is open, null while it is closed. */
    private CameraOptions cameraOptions;
    /** The file being recorded, null while no video is taken. */
    private File videoFile;
    /** Uptime at the start of the video being taken, and the bytes written to it since. */
    private long videoStart;
    private long videoBytes;
    private boolean takingPicture;

    public CameraView(Context context, AttributeSet attrs) {
        // Attributes in the layout are ignored, unlike the library, which reads its camera
        // settings from them.
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the camera for a view in the given Configuration orientation on a screen in the given
     * ActivityInfo orientation. Pictures are upright for that orientation.
     */
    public void open(int orientation, int screenOrientation) {
        this.orientation = orientation;
        this.screenOrientation = screenOrientation;
        if (cameraOptions != null) {
            return;
        }
        // Without CAMERA this reports a connect error, whereas the library asks the activity for
        // the permission and opens nothing; RECORD_AUDIO is never checked here, though the library
        // needs it for video with audio on.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            CameraException error = new CameraException(CameraException.REASON_FAILED_TO_CONNECT);
            dispatch(listener -> listener.onCameraError(error));
            return;
        }
        CameraOptions options = new CameraOptions(1f);
        cameraOptions = options;
        dispatch(listener -> listener.onCameraOpened(options));
    }

    /** Ends a video being taken, then closes the camera. */
    public void close() {
        if (cameraOptions == null) {
            return;
        }
        if (videoFile != null) {
            endVideo(VideoResult.REASON_USER);
        }
        cameraOptions = null;
        dispatch(CameraListener::onCameraClosed);
    }

    /** Closes the camera and forgets the listeners. */
    public void destroy() {
        close();
        listeners.clear();
    }

    public boolean isOpened() {
        return cameraOptions != null;
    }

    public CameraOptions getCameraOptions() {
        return cameraOptions;
    }

    public boolean isTakingVideo() {
        return videoFile != null;
    }

    public boolean isTakingPicture() {
        return takingPicture;
    }

    /**
     * Starts a video into file, which is created (emptied if it exists). It ends by stopVideo,
     * close, or after the maximum duration when one is set.
     */
    public void takeVideo(File file) {
        if (videoFile != null) {
            return;
        }
        if (cameraOptions == null) {
            CameraException error = new CameraException(CameraException.REASON_VIDEO_FAILED);
            dispatch(listener -> listener.onCameraError(error));
            return;
        }
        // Records in any mode, whereas the library refuses a video while the mode is PICTURE.
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            new FileOutputStream(file).close();
        } catch (IOException e) {
            CameraException error = new CameraException(e, CameraException.REASON_VIDEO_FAILED);
            dispatch(listener -> listener.onCameraError(error));
            return;
        }
        videoFile = file;
        videoStart = SystemClock.uptimeMillis();
        videoBytes = 0;
        mainHandler.postDelayed(writeVideo, 1000);
        dispatch(CameraListener::onVideoRecordingStart);
        if (videoMaxDuration > 0) {
            mainHandler.postDelayed(maxDurationReached, videoMaxDuration);
        }
    }

    public void stopVideo() {
        if (videoFile != null) {
            endVideo(VideoResult.REASON_USER);
        }
    }

    /** Takes a picture; ignored while the camera is closed or another picture is being taken. */
    public void takePicture() {
        // Uses the preview stream size selector, unlike the library, which sizes full pictures by
        // the picture size selector and refuses them in VIDEO mode.
        takeFrame();
    }

    /** Takes a picture from the preview stream, which works while a video is being taken too. */
    public void takePictureSnapshot() {
        takeFrame();
    }

    /** Fork: whether the view takes taps itself; false leaves them to the views around it. */
    public void setSelfClickable(boolean selfClickable) {
        setClickable(selfClickable);
    }

    /**
     * Fork: switches between the main lens and the wide-angle one and tells the listeners. This
     * camera has the main lens only, so its options keep a wide-angle zoom of 1.
     */
    public void setWideAngleCamera(boolean wideAngleCamera) {
        this.wideAngleCamera = wideAngleCamera;
        dispatch(listener -> listener.onWideAngleChanged(wideAngleCamera));
    }

    public void setPreviewStreamSize(SizeSelector selector) {
        this.previewStreamSize = selector;
    }

    public void setEngine(Engine engine) {
        // Only stored; nothing here reads it, whereas the library swaps its camera engine.
        this.engine = engine;
    }

    public void setFacing(Facing facing) {
        // Only stored; the library reopens the camera on the lens facing this way.
        this.facing = facing;
    }

    public void setFlash(Flash flash) {
        // Only stored; no flash or torch is driven, unlike the library.
        this.flash = flash;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setVideoCodec(VideoCodec videoCodec) {
        // Only stored; the library passes the codec to its video encoder.
        this.videoCodec = videoCodec;
    }

    public void setVideoBitRate(int videoBitRate) {
        // 0, the starting value, adds no video bytes here, whereas the library reads 0 as its
        // default bit rate; the audio bit rate works the same way.
        this.videoBitRate = videoBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    /** Maximum length of a video in milliseconds; 0 or less for no limit. */
    public void setVideoMaxDuration(int videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public void setUseDeviceOrientation(boolean useDeviceOrientation) {
        // Only stored; frames here are never rotated for the device.
        this.useDeviceOrientation = useDeviceOrientation;
    }

    private void endVideo(int reason) {
        mainHandler.removeCallbacks(maxDurationReached);
        mainHandler.removeCallbacks(writeVideo);
        writeVideoBytes();
        videoFile = null;
        VideoResult result = new VideoResult(reason);
        dispatch(CameraListener::onVideoRecordingEnd);
        dispatch(listener -> listener.onVideoTaken(result));
    }

    /**
     * Appends what was recorded since the last write: the video bit rate, plus the audio bit rate
     * while audio is on, times the time recorded, in bits.
     */
    private void writeVideoBytes() {
        long bitRate = videoBitRate + (audio == Audio.OFF ? 0L : audioBitRate);
        long remaining = bitRate * (SystemClock.uptimeMillis() - videoStart) / 8000 - videoBytes;
        try (FileOutputStream out = new FileOutputStream(videoFile, true)) {
            while (remaining > 0) {
                int n = (int) Math.min(remaining, FILLER.length);
                out.write(FILLER, 0, n);
                remaining -= n;
                videoBytes += n;
            }
        } catch (IOException e) {
            CameraException error = new CameraException(e, CameraException.REASON_VIDEO_FAILED);
            dispatch(listener -> listener.onCameraError(error));
        }
    }

    private void takeFrame() {
        if (cameraOptions == null || takingPicture) {
            return;
        }
        takingPicture = true;
        Size size = frameSize();
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        PictureResult result = new PictureResult(jpeg.toByteArray());
        mainHandler.post(() -> {
            takingPicture = false;
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(result);
            }
        });
    }

    /**
     * The largest offered size the preview stream selector accepts, turned upright in portrait;
     * the smallest size when it accepts none.
     */
    private Size frameSize() {
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        List<Size> offered = new ArrayList<>();
        for (Size size : SIZES) {
            offered.add(portrait ? size.flip() : size);
        }
        List<Size> accepted = previewStreamSize == null ? offered : previewStreamSize.select(offered);
        if (accepted.isEmpty()) {
            return offered.get(0);
        }
        Size largest = accepted.get(0);
        for (Size size : accepted) {
            if (size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
        }
        return largest;
    }

    private interface Event {
        void sendTo(CameraListener listener);
    }

    /** Tells the listeners on the main thread; a listener forgotten by destroy before then is not told. */
    private void dispatch(Event event) {
        mainHandler.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                event.sendTo(listener);
            }
        });
    }
}
