package app.view.contract;

/**
 * Loads the media files of one type: 1 photos, 2 recorded video, 3 favourite video.
 */
public interface VolumeListener {
    void loadMedia(int type);
}
