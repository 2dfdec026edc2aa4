package app.view.contract;

import java.util.Map;

/**
 * Playback commands; release is the last call made on an instance.
 */
public interface PlaybackControl {
    void play();

    void pause();

    void stop();

    void next();

    void previous();

    void setParams(Map<String, String> map);

    void release();
}
