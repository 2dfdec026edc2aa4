/*
 * Deletes or moves a set of file paths on an io thread and reports one combined success flag to a
 * FileView on the main thread. Both operations map each path to a Boolean result, collect the
 * results, and report true only when no result is false. Each subscription's Disposable goes to
 * addDisposable.
 */
package app.presenter;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;
import java.util.Set;

import app.core.StorageHelper;
import app.rx.ListObserver;
import app.util.AppUtils;
import app.view.contract.FileSelectionCallback;
import app.view.contract.FileView;

public class FileOperationPresenter extends MediaFilePresenter<FileView> implements FileSelectionCallback {

    /**
     * Deletes every path in the set. onDelete(true) is reported only when AppUtils.deleteFile
     * returned true for every path; a false result or an exception leads to onDelete(false).
     */
    @Override
    public void deleteFiles(Set<String> paths) {
        Observable.fromIterable(paths)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String path) throws Exception {
                        // Each path is deleted on its own, so a failure on one path does not stop
                        // the next path from being deleted.
                        return AppUtils.deleteFile(path);
                    }
                })
                .toSortedList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListObserver<List<Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<Boolean> resultList) {
                        getView().onDelete(!resultList.contains(false));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // An exception while deleting ends the stream, so the remaining paths are
                        // not processed, and the view is told false.
                        getView().onDelete(false);
                    }
                });
    }

    /**
     * Turns each path into a File and moves it to target through StorageHelper. As with delete,
     * any false result ends in onMove(false, target). target is final because the
     * inner callbacks read it.
     */
    @Override
    public void moveFiles(Set<String> paths, final File target, boolean overwrite) {
        Observable.fromIterable(paths)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String s) throws Exception {
                        // Each path string is wrapped in a File before the move step.
                        return new File(s);
                    }
                })
                .map(new Function<File, Boolean>() {
                    @Override
                    public Boolean apply(File file) throws Exception {
                        // Every file is moved into the same target through the StorageHelper
                        // singleton.
                        return StorageHelper.getInstance().moveFile(file, target);
                    }
                })
                .toSortedList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListObserver<List<Boolean>>() {
                    @Override
                    public void onSuccess(List<Boolean> booleans) {
                        getView().onMove(!booleans.contains(false), target);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A thrown error reports failure with the same target that a normal result
                        // would use.
                        getView().onMove(false, target);
                    }
                });
    }

    public FileOperationPresenter(FileView view) {}
}
