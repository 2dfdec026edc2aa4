/*
 * Picks and prepares the folders where the recorder keeps video, photos and favourites on the
 * device's storage volumes, and keeps the video folder under a size cap. The volume index saved in
 * PreferencesManager selects which app-specific movies folder getMovieDir and createVideoFile use.
 * switchStorage saves a new index and moves the single FileWatcher to that folder. Each time a
 * file is created there, the watcher totals the folder and deletes the oldest files until it fits
 * the configured volume again.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.StatFs;
import android.os.UserManager;
import android.os.storage.StorageManager;

import com.zalredor.drivingrecorder.bean.VolumeBean;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferencesManager;
import app.util.FileSizeUtils;
import app.util.LogUtils;

public class StorageHelper {

    public static StorageHelper instance;
    public Context context;

    public StorageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the single instance, holding the application context, on the first call only;
     * getInstance returns null until then.
     */
    public static synchronized void init(Context cxt) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new StorageHelper(cxt);
                }
            }
        }
    }

    /**
     * Unlike isExternalMounted, a read-only mount also counts here.
     */
    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public List<File> getFavorDirs() {
        List<File> dirs = new ArrayList<>();
        // Each available volume yields a Favor folder, and mkdir results are not checked, so a
        // folder is added to the list even if creating it failed.
        File[] _dirs = context.getExternalFilesDirs(null);
        if (_dirs != null && _dirs.length > 0) {
            for (File dir : _dirs) {
                // 不可用的存储设备返回null
                if (dir == null) {
                    continue;
                }
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File directory = new File(dir, "Favor");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                dirs.add(directory);
            }
        }
        return dirs;
    }

    public List<File> getMovieDirs() {
        List<File> dirs = new ArrayList<>();
        // Unlike getFavorDirs, null entries for unavailable volumes are kept, so list positions
        // match the storage index that getMovieDir uses.
        File[] _dirs = context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES);
        if (_dirs != null && _dirs.length > 0) {
            dirs.addAll(Arrays.asList(_dirs));
        }
        return dirs;
    }

    public List<VolumeBean> getVolumeInfos() {
        // The result can be shorter than the path list, because a path whose StatFs fails is
        // logged and skipped; positions here need not line up with volume indexes.
        List<String> volumes = getVolumePaths();
        List<VolumeBean> volumeBeans = new ArrayList<>();
        for (String path : volumes) {
            try {
                StatFs statFs = new StatFs(path);
                long blockSize = statFs.getBlockSizeLong();
                long totalBlocks = statFs.getBlockCountLong();
                long remainBlocks = statFs.getAvailableBlocksLong();
                // Byte totals are block counts times block size, so 1,000,000 blocks of 4096 bytes
                // give 4,096,000,000 bytes; the available blocks are those usable by applications.
                long total = totalBlocks * blockSize;//外存总大小
                long remain = remainBlocks * blockSize;//外存剩余大小
                VolumeBean volumeBean = new VolumeBean(total, remain);
                volumeBeans.add(volumeBean);
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
        return volumeBeans;
    }

    public List<String> getVolumePaths() {
        String[] paths = null;
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is reached by reflection because it is not part of the public
            // StorageManager API; if the lookup or the call fails, the result is an empty list.
            Method method = manager.getClass().getMethod("getVolumePaths");
            paths = (String[]) method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (paths != null) {
            return Arrays.asList(paths);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 视频文件存储根目录
     */
    public File getMoviesDir() {
        // Uses the shared public Movies folder, not the app-specific one, and creates it and its
        // DrivingRecorder subfolder when they are missing; it returns null only when the platform
        // gives no public folder.
        File externalFilesPackage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File filesPackage = null;
        if (externalFilesPackage != null) {
            if (!externalFilesPackage.exists()) {
                externalFilesPackage.mkdir();
            }
            filesPackage = new File(externalFilesPackage, "DrivingRecorder");
            if (!filesPackage.exists()) {
                filesPackage.mkdir();
            }
        }
        return filesPackage;
    }

    /**
     * 照片文件存储根目录
     */
    public File getPicturesDir() {
        // Works like getMoviesDir, but under the shared Pictures folder.
        File externalFilesPackage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File filesPackage = null;
        if (externalFilesPackage != null) {
            if (!externalFilesPackage.exists()) {
                externalFilesPackage.mkdir();
            }
            filesPackage = new File(externalFilesPackage, "DrivingRecorder");
            if (!filesPackage.exists()) {
                filesPackage.mkdir();
            }
        }
        return filesPackage;
    }

    /**
     * 收藏的videoDir
     */
    public File getFavorDir() {
        // Unlike getMovieDir, an out-of-range index falls back to the first volume without saving
        // it. An index outside 0 to 2, or a null entry for an unavailable volume, returns null.
        int select = getStorageIndex();
        File favorDir = null;
        File[] favors = context.getExternalFilesDirs(null);
        if (favors != null && favors.length != 0) {
            if (select >= favors.length) {//所选存储不存在时使用第一个
                select = 0;
            }
            File favorPackage = null;
            switch (select) {
                case 0:
                    favorPackage = favors[0];
                    break;
                case 1:
                    favorPackage = favors[1];
                    break;
                case 2:
                    favorPackage = favors[2];
                    break;
            }
            if (favorPackage != null) {
                if (!favorPackage.exists()) {
                    favorPackage.mkdir();
                }

                favorDir = new File(favorPackage, "Favor");
                if (!favorDir.exists()) {
                    favorDir.mkdir();
                }
            }
        }
        return favorDir;
    }

    /**
     * 视频文件存储目录
     */
    public File getMovieDir(int select) {
        File[] pkgs = context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES);
        File moviesPackage = null;
        if (pkgs != null && pkgs.length != 0) {
            if (select >= pkgs.length) {//所选存储不存在时切换到第一个
                select = 0;
                // switchStorage saves index 0 and calls back into getMovieDir with it; that call
                // cannot loop again, because the array is not empty. It also moves the watcher to
                // the new folder.
                switchStorage(select);
            }
            switch (select) {
                case 0:
                    moviesPackage = pkgs[0];
                    break;
                case 1:
                    moviesPackage = pkgs[1];
                    break;
                case 2:
                    moviesPackage = pkgs[2];
                    break;
            }

            // When the entry is null for an unavailable volume, or the index is outside 0 to 2,
            // the primary volume's movies folder is used instead, and that folder can itself be
            // null.
            if (moviesPackage == null) {
                moviesPackage = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            }
        }
        return moviesPackage;
    }

    /**
     * 创建录像文件
     */
    public File createVideoFile() {
        // Names have one-second resolution, in the form DR_yyyyMMdd_HHmmss.mp4, so two calls
        // within the same second produce the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = "DR_" + timeStamp + ".mp4";
        int select = getStorageIndex();
        File moviesPackage = getMovieDir(select);
        // Null is returned, and no folder is created, when the folder is missing or not writable,
        // so callers must handle a null file.
        if (moviesPackage != null && moviesPackage.exists() && moviesPackage.canWrite()) {
            return new File(moviesPackage, fileName);
        }
        return null;
    }

    /**
     * 照片文件存储目录
     */
    public File getPhotoDir() {
        File photoPackage = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (photoPackage != null) {
            if (!photoPackage.exists()) {
                photoPackage.mkdir();
            }
        }
        return photoPackage;
    }

    /**
     * 创建拍照文件
     */
    public File createPhotoFile() {
        // Unlike video names, photo names include milliseconds in the stamp.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date());
        String fileName = "DR_" + timeStamp + ".jpeg";
        File photoPackage = getPhotoDir();
        if (photoPackage != null && photoPackage.exists()) {
            return new File(photoPackage, fileName);
        }
        return null;
    }

    public boolean moveFile(File sourceFile, File targetDir) {
        boolean success = false;
        if (sourceFile != null && sourceFile.exists() && targetDir != null) {
            if (!targetDir.exists()) {
                targetDir.mkdir();
            }
            String fileName = sourceFile.getName();
            File targetFile = new File(targetDir, fileName);
            // renameTo moves the file without copying it; between different volumes it can return
            // false and leave the source where it was.
            success = sourceFile.renameTo(targetFile);
        }
        return success;
    }

    public void switchStorage(int select) {
        // The index is saved before the watcher moves, so getStorageIndex already returns the new
        // value.
        PreferencesManager.getInstance().setFileStorageSelect(select);
        File dir = getMovieDir(select);
        watchDir(dir);
    }

    public FileWatcher fileWatcher;

    public void watchDir(File dir) {
        // A null folder leaves any current watcher running.
        if (dir == null) {
            return;
        }
        // Only one watcher exists at a time, and the previous one is stopped before its
        // replacement starts.
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
            fileWatcher = null;
        }
        // From API 29 on, the File constructor is used, because the String path constructor is
        // deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileWatcher = new FileWatcher(dir);
        } else {
            fileWatcher = new FileWatcher(dir.getAbsolutePath());
        }
        fileWatcher.startWatching();
    }

    /**
     * Points the watcher at the saved volume; this also resets the saved index to 0 if that volume
     * no longer exists.
     */
    public void refreshWatch() {
        int select = getStorageIndex();
        File dir = getMovieDir(select);
        watchDir(dir);
    }

    /**
     * Watches a single folder, not its subfolders. It has to stay referenced, as the fileWatcher
     * field keeps it, or it may stop delivering events.
     */
    public class FileWatcher extends FileObserver {

        public File dir;

        public FileWatcher(String path) {
            super(path, CLOSE_WRITE | OPEN | CREATE);
            dir = new File(path);
        }

        @TargetApi(Build.VERSION_CODES.Q)
        public FileWatcher(File file) {
            super(file, CLOSE_WRITE | OPEN | CREATE);
            dir = file;
        }

        /**
         * Deletes files, oldest first, until more than freedSpace bytes have been removed. The
         * file that crosses the limit is deleted too, so a 100 MB target with files of 60 MB and
         * 50 MB deletes both, freeing 110 MB.
         */
        public final void trimOldFiles(long freedSpace) {
            File[] files = dir.listFiles();
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // The long difference is reduced to its sign instead of being cast to int,
                    // which could overflow for timestamps far apart.
                    long result = o1.lastModified() - o2.lastModified();
                    if (result > 0) {
                        return 1;
                    } else if (result < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            long removed = 0L;
            for (File file : fileList) {
                removed += file.length();
                file.delete();
                if (removed > freedSpace) {
                    break;
                }
            }
        }

        public final void checkSpaceLimit() {
            // The configured volume is multiplied by 1024 so it can be compared in MB, so 2 gives
            // 2048 MB.
            double volumeMb = PreferencesManager.getInstance().getStorageVolume() * 1024;
            // 3: 以MB为单位
            double sizeMb = FileSizeUtils.getFileSize(dir, 3);
            if (sizeMb > volumeMb) {
                // The excess is converted to bytes, so 2100 MB against 2048 MB gives 52 MB, which
                // is 54,525,952 bytes.
                double removeMb = sizeMb - volumeMb;
                long removeB = (long) (removeMb * 1024 * 1024);
                trimOldFiles(removeB);
            }
        }

        @Override
        public void onEvent(int event, String path) {
            // Only CREATE does more than log, so the cap is checked as each new file appears; the
            // mask given to the constructor decides which of these cases can arrive.
            switch (event) {
                case FileObserver.ACCESS:
                    LogUtils.logWarn("FileListener->ACCESS:" + path);
                    break;
                case FileObserver.MODIFY:
                    LogUtils.logWarn("FileListener->MODIFY:" + path);
                    break;
                case FileObserver.ATTRIB:
                    LogUtils.logWarn("FileListener->ATTRIB:" + path);
                    break;
                case FileObserver.CLOSE_WRITE:
                    LogUtils.logWarn("FileListener->CLOSE_WRITE:" + path);
                    break;
                case FileObserver.CLOSE_NOWRITE:
                    LogUtils.logWarn("FileListener->CLOSE_NOWRITE:" + path);
                    break;
                case FileObserver.OPEN:
                    LogUtils.logWarn("FileListener->OPEN:" + path);
                    break;
                case FileObserver.MOVED_FROM:
                    LogUtils.logWarn("FileListener->MOVED_FROM:" + path);
                    break;
                case FileObserver.MOVED_TO:
                    LogUtils.logWarn("FileListener->MOVED_TO:" + path);
                    break;
                case FileObserver.CREATE:
                    LogUtils.logWarn("FileListener->CREATE:" + path);
                    checkSpaceLimit();
                    break;
                case FileObserver.DELETE:
                    LogUtils.logWarn("FileListener->DELETE:" + path);
                    break;
                case FileObserver.DELETE_SELF:
                    LogUtils.logWarn("FileListener->DELETE_SELF:" + path);
                    break;
                case FileObserver.MOVE_SELF:
                    LogUtils.logWarn("FileListener->MOVE_SELF:" + path);
                    break;
            }
        }
    }

    public static synchronized StorageHelper getInstance() {
        return instance;
    }

    /**
     * This is an index into getExternalFilesDirs, as saved by switchStorage.
     */
    public int getStorageIndex() {
        return PreferencesManager.getInstance().getFileStorageSelect();
    }
}
