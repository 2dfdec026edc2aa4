/*
 * Builds lists of local media for display. Two video loaders scan the favourite and movie
 * directories from StorageHelper, and a photo loader scans the photo directory. Each loader lists
 * the directory on the io scheduler, keeps the matching files and maps each one to a FileViewBean
 * holding its path, modification time, name, a kind flag, duration and formatted size.
 * sortByCreateTimeDesc turns any of these streams into one list ordered newest first.
 */
package app.presenter;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import app.core.StorageHelper;
import app.util.FileSizeUtils;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.FileViewBean;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class MediaFilePresenter<T extends IBaseView> extends BasePresenter<T> {

  public final String formatFileSize(String path){
    File f = new File(path);
    // A missing path is reported as size 0 rather than failing, so a file deleted between listing
    // and mapping still yields a bean.
    long size = 0;
    if(f.exists()){
      size = f.length();
    }
    return FileSizeUtils.formatSize(size);
  }





  //读取收藏视频文件
  public Observable<FileViewBean> loadVideoFiles() {
    // Nothing runs until subscription. subscribeOn moves directory listing, metadata reads and
    // size checks off the caller's thread.
    return Observable.fromIterable(StorageHelper.getInstance().getFavorDirs())
        .subscribeOn(Schedulers.io())
        .filter(file -> file != null && file.exists())
        .flatMap((Function<File, ObservableSource<File>>) file -> {
          File[] files = file.listFiles();
          // listFiles returns null when the entry is not a directory or cannot be read, so such an
          // entry contributes no files.
          if (files == null) {
            return Observable.empty();
          } else {
            return Observable.fromArray(files);
          }
        })
        //过滤得到mp4文件，并排除文件大小小于100K的文件
        .filter(file -> file.isFile()
            && file.getName().endsWith("mp4")
            && file.length() > 102400L)
        .map((Function<File, FileViewBean>) file -> {
          String path = file.getAbsolutePath();
          long duration = readVideoDuration(path);
          String size = formatFileSize(path);
          return new FileViewBean(path, file.lastModified(), file.getName(),
              2,
              duration,
              size);
        });
  }

  public Observable<FileViewBean> loadSavedVideoFiles() {
    // This is the same pipeline as loadVideoFiles but over the movie directories, so a change to
    // the filtering or mapping rules must be made in both.
    return Observable.fromIterable(StorageHelper.getInstance().getMovieDirs())
            .subscribeOn(Schedulers.io())
            .filter(file -> file != null && file.exists())
            .flatMap((Function<File, ObservableSource<File>>) file -> {
              File[] files = file.listFiles();
              if (files == null) {
                return Observable.empty();
              } else {
                return Observable.fromArray(files);
              }
            })
            //过滤得到mp4文件，并排除文件大小小于100K的文件
            .filter(file -> file.isFile()
                    && file.getName().endsWith("mp4")
                    && file.length() > 102400L)
            .map((Function<File, FileViewBean>) file -> {
              String path = file.getAbsolutePath();
              long duration = readVideoDuration(path);
              String size = formatFileSize(path);
              return new FileViewBean(path, file.lastModified(), file.getName(),
                      2,
                      duration,
                      size);
            });
  }

  /* 读取视频长度 */
  public final long readVideoDuration(String path) {
    MediaMetadataRetriever m = new MediaMetadataRetriever();
    try {
      m.setDataSource(path);
      // The duration key gives milliseconds. A file without it yields a null string, which
      // Long.valueOf rejects, so the catch turns unreadable or untagged files into a duration of
      // 0.
      return Long.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // Released in finally so the retriever is freed on both the success and the failure path.
        m.release();
      } catch (IOException ignored) {
      }
    }
    return 0;
  }

  /* 读取照片列表 */
  public Observable<FileViewBean> loadPhotoFiles() {
    File photoDir = StorageHelper.getInstance().getPhotoDir();
    // Checked here as well as in the filter because Observable.just does not accept null.
    if (photoDir == null) {
      return Observable.empty();
    } else {
      return Observable.just(photoDir)
          .subscribeOn(Schedulers.io())
          .filter(file -> file != null && file.exists())
          .flatMap((Function<File, ObservableSource<File>>) file -> {
            File[] files = file.listFiles();
            if (files == null) {
              return Observable.empty();
            } else {
              return Observable.fromArray(files);
            }
          })
          .filter(file -> file.isFile()
              && (file.getName().endsWith("jpg")
              || file.getName().endsWith("png")
              || file.getName().endsWith("jpeg")
          ))
          .map((Function<File, FileViewBean>) file -> {
            String path = file.getAbsolutePath();
            String size = formatFileSize(path);
            FileViewBean viewBean = new FileViewBean(
                path,
                file.lastModified(),
                file.getName(),
                1,
                0,
                size
            );
            try {
              ExifInterface exifInterface = new ExifInterface(path);
              String value = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
              // The EXIF user comment is read as Base64 text of a UTF-8 address. A missing tag,
              // bad Base64 or an unreadable file leaves addressInfo unset, and the bean is still
              // emitted.
              if (!TextUtils.isEmpty(value)) {
                String address = new String(
                    Base64.decode(value, Base64.DEFAULT),
                    StandardCharsets.UTF_8);
                viewBean.setAddressInfo(address);
              }
            } catch (Exception e) {
              //ignore
            }
            return viewBean;
          });
    }
  }

  public Single<List<FileViewBean>> sortByCreateTimeDesc(Observable<FileViewBean> files) {
    return files.toSortedList((FileViewBean o1, FileViewBean o2) -> {
      // Uses the sign of the difference instead of casting it to int, which could overflow for
      // times far apart. With o1 at 100 and o2 at 200 the result is 1, so the newer o2 sorts
      // first.
      long diffTime = o2.getCreateTime() - o1.getCreateTime();
      if(diffTime > 0) return 1;
      if(diffTime < 0) return -1;
      return 0;
    });
  }
}
