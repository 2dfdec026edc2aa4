/*
 * Picks a media source by numeric type, sorts it newest first through helpers inherited from
 * MediaFilePresenter, and gives the resulting list to a MediaView on the main thread.
 */
package app.presenter;

import com.zalredor.drivingrecorder.bean.FileViewBean;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import app.rx.ListObserver;
import app.view.contract.MediaView;
import app.view.contract.VolumeListener;

/**
 * Loads the media list for the type passed to loadMedia.
 */
public class FileListPresenter extends MediaFilePresenter<MediaView> implements VolumeListener {

    @Override
    public void loadMedia(int type) {
        Observable<FileViewBean> observable = null;
        // 1 is photos, 2 recorded video, 3 favourite video. Any other value leaves observable null, and nothing
        // is loaded or shown.
        switch (type) {
            case 1:
                observable = loadPhotoFiles();
                break;
            case 2:
                observable = loadSavedVideoFiles();
                break;
            case 3:
                observable = loadVideoFiles();
                break;
        }
        if (observable == null) return;
        // The chosen stream goes through sortByCreateTimeDesc, and the results are handled on the
        // main thread.
        sortByCreateTimeDesc(observable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListObserver<List<FileViewBean>>() {
                    @Override
                    public void onSuccess(List<FileViewBean> beans) {
                        // The loading dialog is hidden before the list is handed over.
                        getView().hideLoadingDialog();
                        getView().onMediaLoad(beans);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // After the base handling, a toast tells the user that the file data
                        // failed to load. The loading dialog is not hidden in this class on this
                        // path.
                        super.onFailure(e);
                        getView().showToast("加载文件数据出错");
                    }
                });
    }

    public FileListPresenter(MediaView view) {}
}
