package app.presenter;

import com.zalredor.drivingrecorder.bean.FileViewBean;

import java.util.List;

import app.rx.ListObserver;
import app.view.contract.MediaView;
import app.view.contract.VolumeListener;

/**
 * Loads the media list for the type passed to onVolumeChanged.
 */
public class FileListPresenter extends MediaFilePresenter<MediaView> implements VolumeListener {

    @Override
    public void onVolumeChanged(int type) {
        b6.h_2<FileViewBean> observable = null;
        // 1 is video, 2 photos, 3 saved video. Any other value leaves observable null, and nothing
        // is loaded or shown.
        switch (type) {
            case 1:
                observable = loadVideoFiles();
                break;
            case 2:
                observable = loadPhotoFiles();
                break;
            case 3:
                observable = loadSavedVideoFiles();
                break;
        }
        if (observable == null) return;
        // Results pass through sortByCreateTimeDesc before they reach the view.
        sortByCreateTimeDesc(observable)
                .c(d6.a_2.a())
                .a(new ListObserver<List<FileViewBean>>() {
                    @Override
                    public void onSuccess(List<FileViewBean> beans) {
                        getView().hideLoadingDialog();
                        getView().onMediaLoad(beans);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onError(e);
                        getView().showToast("加载文件数据出错");
                    }
                });
    }

    public FileListPresenter(MediaView view) {}
}
