package app.presenter;

import io.reactivex.schedulers.Schedulers;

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
     * Deletes every path in the set. The per-file results from AppUtils.deleteFile are collected
     * but never inspected, so onDelete(true) is reported even if some files returned false. Only
     * an exception leads to onDelete(false).
     */
    @Override
    public void deleteFiles(Set<String> paths) {
        b6.h_2.q(paths)
                .C(Schedulers.io())
                .v(new g6.e_2<String, Boolean>() {
                    @Override
                    public Boolean apply(String path) throws Exception {
                        return AppUtils.deleteFile(path);
                    }
                })
                .H()
                .c(d6.a_2.a())
                .a(new ListObserver<List<Boolean>>() {
                    @Override
                    public void onSubscribe(e6.b_2 d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<Boolean> resultList) {
                        getView().onDelete(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getView().onDelete(false);
                    }
                });
    }

    /**
     * Turns each path into a File and moves it to target through StorageHelper. As with delete,
     * individual false results still end in onMove(true, target). target is final because the
     * inner callbacks read it.
     */
    @Override
    public void moveFiles(Set<String> paths, final File target, boolean overwrite) {
        b6.h_2.q(paths)
                .C(Schedulers.io())
                .v(new g6.e_2<String, File>() {
                    @Override
                    public File apply(String s) throws Exception {
                        return new File(s);
                    }
                })
                .v(new g6.e_2<File, Boolean>() {
                    @Override
                    public Boolean apply(File file) throws Exception {
                        return StorageHelper.getInstance().moveFile(file, target);
                    }
                })
                .H()
                .c(d6.a_2.a())
                .a(new ListObserver<List<Boolean>>() {
                    @Override
                    public void onSuccess(List<Boolean> booleans) {
                        getView().onMove(true, target);
                    }

                    @Override
                    public void onSubscribe(e6.b_2 d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getView().onMove(false, target);
                    }
                });
    }

    public FileOperationPresenter(FileView view) {}
}
