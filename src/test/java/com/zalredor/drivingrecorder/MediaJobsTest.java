/*
 * Seeds the media folders given by StorageHelper with files of a chosen size and modification
 * time. It then opens MediaFileActivity from the home screen buttons and reads each tab through
 * its text or through its selection. video() writes a 150 KB file and registers its duration and
 * first frame with ShadowMediaMetadataRetriever, photo() writes a real JPEG or PNG, write() writes
 * plain zero bytes, and sparse() makes files of any length in GB. Lists fill asynchronously, so
 * page(), row() and the waits settle the main looper; the export tests instead step it one task at
 * a time to watch the copy's progress messages. Storage sizes come from ShadowStatFs stats
 * registered per folder.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.brouken.player.PlayerActivity;
import com.qmuiteam.qmui.widget.QMUISeekBar;
import com.zalredor.drivingrecorder.activity.CameraRecorderActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.MediaFileActivity;
import com.zalredor.drivingrecorder.activity.SinglePictureViewActivity;
import com.zalredor.drivingrecorder.activity.StorageSettingsActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.dialog.CopyFilesDialog;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.dialog.StorageSelDialog;
import com.zalredor.drivingrecorder.fragment.MediaBaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.core.StorageHelper;
import app.prefs.PreferencesManager;

/**
 * Media files and storage (issue 10): the file manager's three tabs, selecting, deleting, moving to
 * favourites, exporting, the long-press menu, the picture viewer, the player, the storage settings
 * and the quota watcher. Files are put in the folders StorageHelper gives; Robolectric cannot
 * decode video, so each video's duration and first frame are told to its MediaMetadataRetriever.
 */
public class MediaJobsTest extends AppTestCase {
    /**
     * One hour in milliseconds, used to set modification times apart.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void fileManagerAndLockedVideosButtonsShowEachTabsFiles() throws Exception {
        long now = System.currentTimeMillis();
        // 65 000 ms shows as 01:05 and the 150 KB file as 150.00KB. The favourite, a day older,
        // lands in a day group of its own.
        video(movies(), "DR_new.mp4", now, 65_000);
        video(StorageHelper.getInstance().getFavorDir(), "DR_fav.mp4", now - 24 * HOUR, 125_000);
        photo("DR_p.jpeg", now);

        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        // The file manager button opens on the picture tab, where row 0 is the day header and row
        // 1 the picture.
        assertEquals(MediaFileActivity.WHICH_PIC, media.viewPager.getCurrentItem());
        MediaBaseFragment pictures = page(media, 1);
        assertTrue(Screens.text(pictures.getView()).startsWith("[" + day(now) + "]"));
        waitForThumbnail(row(pictures, 1));
        // The movie tab has no header row, so row 0 is the movie itself.
        MediaBaseFragment movies = page(media, 0);
        assertTrue(Screens.text(movies.getView()).contains("[时长：01:05] [大小：150.00KB]"));
        waitForThumbnail(row(movies, 0));

        // The locked-video button opens straight on tab 2, favourites, whose single row shows
        // date, time, a duration of 02:05 from 125 000 ms, and the size.
        MediaFileActivity locked = openFrom(R.id.btn_lock_video);
        assertEquals(2, locked.viewPager.getCurrentItem());
        MediaBaseFragment favourites = page(locked, 2);
        assertEquals("[" + day(now - 24 * HOUR) + "] [" + time(now - 24 * HOUR) + "] [时长：02:05] [大小：150.00KB]",
                Screens.text(favourites.getView()));
    }

    @Test
    public void recordingShowsInTheFileManagerWithItsSize() {
        FloatRecorderJobsTest.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two clicks on btn_zoom_out, 5 s of main-looper time apart, bracket the recording
        // measured below.
        main.findViewById(R.id.btn_start).performClick();
        Screens.settle();
        CameraRecorderActivity rec = Screens.next(main, CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_zoom_out).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();

        // 5 s of the fallback profile at the default quality: 20 Mbps × 0.8 video, 156 kbps sound
        File[] recorded = movies().listFiles();
        assertEquals(1, recorded.length);
        // 16 000 000 bit/s of video plus 156 000 bit/s of sound for 5 s is 80 780 000 bits, or 10
        // 097 500 bytes. Divided by 1 048 576 that gives the 9.63MB the list shows.
        assertEquals(5 * (16_000_000L + 156_000) / 8, recorded[0].length());
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        assertTrue(Screens.text(page(media, 0).getView()).contains("[大小：9.63MB]"));
    }

    @Test
    public void selectedMovieIsDeletedAfterConfirming() throws Exception {
        long now = System.currentTimeMillis();
        File keep = video(movies(), "DR_keep.mp4", now, 5_000);
        File gone = video(movies(), "DR_gone.mp4", now - HOUR, 5_000);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        MediaBaseFragment movies = page(media, 0);

        // Tapping the title enters select mode. Rows are newest first, so row 1 is the older
        // movie, DR_gone.
        media.findViewById(R.id.tv_title).performClick();
        row(movies, 1).performClick();
        assertEquals("已选1个", ((TextView) media.findViewById(R.id.tv_select_count)).getText().toString());
        media.findViewById(R.id.ll_bottom_delete).performClick();
        Screens.settle();
        CustomDialog confirm = Screens.dialog(media, CustomDialog.class);
        assertTrue(Screens.text(confirm).contains("确定删除选中的1个文件吗？"));
        // In this dialog dlg_btn_negative is the button that confirms the delete.
        confirm.getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        Screens.waitFor(() -> movies.recyclerView.getAdapter().getItemCount() == 1);
        // The back arrow shows again once the delete has left select mode.
        assertEquals(View.VISIBLE, media.findViewById(R.id.iv_back).getVisibility());
    }

    @Test
    public void selectedMovieMovesToFavourites() throws Exception {
        File movie = video(movies(), "DR_keep.mp4", System.currentTimeMillis(), 5_000);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        MediaBaseFragment movies = page(media, 0);

        media.findViewById(R.id.tv_title).performClick();
        row(movies, 0).performClick();
        // In select mode this bottom entry moves the chosen movie to the favourite folder rather
        // than copying it, so the movie tab then shows its empty text.
        media.findViewById(R.id.tv_bottom_is_select_mode).performClick();
        Screens.waitFor(() -> "已转移至收藏文件夹".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(movie.exists());
        assertTrue(new File(StorageHelper.getInstance().getFavorDir(), "DR_keep.mp4").exists());
        Screens.waitFor(() -> Screens.text(movies.getView()).equals("[暂无文件]"));
        MediaBaseFragment favourites = page(media, 2);
        Screens.waitFor(() -> Screens.text(favourites.getView()).contains("[大小：150.00KB]"));
    }

    @Test
    public void oneDaysPicturesAreExportedToTheGallery() throws Exception {
        long now = System.currentTimeMillis();
        File first = photo("DR_1.jpeg", now);
        File second = photo("DR_2.jpeg", now - 1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "DrivingRecorder");
        // The gallery folder gets 1 << 20 blocks with 1 << 19 free. With Robolectric's 4096-byte
        // blocks that is 4 GB in total and 2 GB free.
        ShadowStatFs.registerStats(gallery, 1 << 20, 1 << 19, 1 << 19);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        MediaBaseFragment pictures = page(media, 1);

        media.findViewById(R.id.tv_title).performClick();
        Screens.settle();
        // The select control on the day header at row 0 selects every picture of that day, here
        // both of them.
        row(pictures, 0).findViewById(R.id.ll_select_group).performClick();
        assertEquals("已选2个", ((TextView) media.findViewById(R.id.tv_select_count)).getText().toString());
        media.findViewById(R.id.ll_bottom_move).performClick();
        Screens.settle();
        CopyFilesDialog copy = Screens.dialog(media, CopyFilesDialog.class);
        // The copy runs on a thread of its own. The dialog reports 2 of 2 once both files are
        // written, and each copy must match its source byte for byte.
        Screens.waitFor(() -> Screens.text(copy).contains("已完成（2/2）"));

        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(gallery, "DR_1.jpeg").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(gallery, "DR_2.jpeg").toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已转移至："));
    }

    @Test
    public void longPressOpensThePictureInAnotherApp() throws Exception {
        File picture = photo("DR_p.jpeg", System.currentTimeMillis());
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        // Row 1 holds the only picture. Item 1 of its long-press menu opens the file in another
        // app through a chooser.
        row(page(media, 1), 1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DR_p.jpeg", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(1);

        Intent chooser = shadowOf(media).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The view intent carries a content URI; asking the provider about it must give the file's
        // name and exact length.
        assertEquals("DR_p.jpeg:" + picture.length(), nameAndSize(view.getData()));
    }

    @Test
    public void pictureViewerSharesDeletesAndTellsTheListToReload() throws Exception {
        long now = System.currentTimeMillis();
        File first = photo("DR_1.jpeg", now);
        File second = photo("DR_2.jpeg", now - 1000);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        MediaBaseFragment pictures = page(media, 1);
        // Row 2 is DR_2, the older picture, after the header and DR_1, so the viewer titles it 2
        // of 2.
        row(pictures, 2).performClick();
        // peek leaves the request queued, so Screens.next can still start the viewer from it; the
        // same request is handed back later together with the viewer's result.
        Intent request = shadowOf(media).peekNextStartedActivityForResult().intent;
        SinglePictureViewActivity viewer = Screens.next(media, SinglePictureViewActivity.class);
        assertEquals("DR_2.jpeg(2/2)", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());

        viewer.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("DR_2.jpeg:" + second.length(), nameAndSize(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // Deleting the shown picture moves the viewer to the remaining one, now 1 of 1. Deleting
        // that one too finishes the viewer with RESULT_OK, and that result makes the list reload
        // to its empty text.
        deleteShownPicture(viewer);
        assertFalse(second.exists());
        assertEquals("DR_1.jpeg(1/1)", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());
        deleteShownPicture(viewer);
        assertFalse(first.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        shadowOf(media).receiveResult(request, shadowOf(viewer).getResultCode(), null);
        Screens.waitFor(() -> Screens.text(pictures.getView()).equals("[暂无文件]"));
    }

    @Test
    public void tappedMoviePlaysInThePlayer() throws Exception {
        File movie = video(movies(), "DR_a.mp4", System.currentTimeMillis(), 5_000);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        row(page(media, 0), 0).performClick();

        PlayerActivity player = Screens.next(media, PlayerActivity.class);
        // The player's layout root holds the VideoView as its first child. The file path set on it
        // and the START state show that the tapped file began playing.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) root.getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(movie.getAbsolutePath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void storageSettingsSetTheQuotaFromTheProfile() throws Exception {
        phoneAndSdCard();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        main.findViewById(R.id.btn_profile).performClick();
        UserActivity user = Screens.next(main, UserActivity.class);
        user.findViewById(R.id.ll_order).performClick();
        StorageSettingsActivity settings = Screens.next(user, StorageSettingsActivity.class);
        // These figures come from phoneAndSdCard: 5 of 16 GB free on the phone and 20 of 32 GB
        // free on the card.
        assertTrue(Screens.text(settings).contains("[手机存储：可用 5.00GB  总共 16GB] [存储卡：可用 20.00GB  总共 32GB]"));

        RadioGroup quotas = settings.findViewById(R.id.storage_group);
        // The third quota choice stores 32 as the storage volume in GB.
        quotas.getChildAt(2).performClick();
        assertEquals(32, PreferencesManager.getInstance().getStorageVolume());
        settings.findViewById(R.id.radio_sd_card).performClick();
        Screens.settle();
        StorageSelDialog sizes = Screens.dialog(settings, StorageSelDialog.class);
        // The SD-card dialog reports the free space of the volume currently picked, by default the
        // phone's 5 GB. Setting the seek bar to 3 and confirming stores a 3 GB quota and relabels
        // the SD option.
        assertTrue(Screens.text(sizes).contains("剩余可用空间：5 GB"));
        ((QMUISeekBar) sizes.getDialog().findViewById(R.id.seekbar_storage)).setCurrentProgress(3);
        sizes.getDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
        assertEquals(3, PreferencesManager.getInstance().getStorageVolume());
        assertEquals("SD卡\n3GB", ((TextView) settings.findViewById(R.id.radio_sd_card)).getText().toString());

        settings.findViewById(R.id.tv_storage_vol_sel).performClick();
        PopupWindow volumes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("[手机存储] [存储卡]", Screens.text(volumes.getContentView()));

        // recreated (a rotation, say), the size dialog has lost its sizes and callback, so it closes
        ActivityController<StorageSettingsActivity> turned = Robolectric.buildActivity(StorageSettingsActivity.class).setup();
        turned.get().findViewById(R.id.radio_sd_card).performClick();
        Screens.settle();
        Screens.dialog(turned.get(), StorageSelDialog.class);
        turned.recreate();
        Screens.settle();
        // After the recreation no fragment is left, so the size dialog was dismissed rather than
        // shown again without its data.
        assertTrue(turned.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void exportedMovieFillsTheBarAndGoesToTheMediaScanner() throws Exception {
        File movie = video(movies(), "DR_big.mp4", System.currentTimeMillis(), 60_000);
        // Rewrites the movie as 20 << 20 bytes, which is 20 MB and also the bar's maximum, counted
        // in MB.
        write(movie, 20 << 20, System.currentTimeMillis());
        // The export target gets 2 GB free of 4 GB, as in the gallery test.
        ShadowStatFs.registerStats(StorageHelper.getInstance().getMoviesDir(), 1 << 20, 1 << 19, 1 << 19);
        CopyFilesDialog copy = startExportOfAllMovies();
        // Once the copy thread has been joined, every progress message is queued on the main
        // looper but none has run yet, because startExportOfAllMovies only ran single tasks.
        copy.copyThread.join();

        // each message the copy sent, in turn: the bar (max 20, in MB) only fills up
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int last = 0;
        while (!looper.isIdle()) {
            looper.runOneTask();
            assertTrue(copy.progressBar.getProgress() >= last);
            last = copy.progressBar.getProgress();
        }
        assertEquals(20, copy.progressBar.getMaxValue());
        assertEquals(20, last);
        assertTrue(Screens.text(copy).contains("已完成（1/1）"));
        // Only the exported copy in getMoviesDir is passed to the media scanner, not the source.
        assertEquals(paths(new File(StorageHelper.getInstance().getMoviesDir(), "DR_big.mp4")),
                ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void closingTheExportStopsItWithNoEmptyCopies() throws Exception {
        long now = System.currentTimeMillis();
        video(movies(), "DR_big.mp4", now, 60_000);
        // Extends the 150 KB movie to 1 GB of zeros without writing them, so its copy is still
        // running when the dialog is closed; its registered metadata stays in place.
        sparse("DR_big.mp4", 1, now);
        File[] small = {video(movies(), "DR_a.mp4", now - 1000, 5_000), video(movies(), "DR_b.mp4", now - 2000, 5_000)};
        File exported = StorageHelper.getInstance().getMoviesDir();
        ShadowStatFs.registerStats(exported, 1 << 20, 1 << 19, 1 << 19);
        for (File f : small) {
            // Full copies of the small movies are already in the target, so a target left shorter
            // than its source would reveal a cut-off copy.
            Files.copy(f.toPath(), new File(exported, f.getName()).toPath());
        }
        CopyFilesDialog copy = startExportOfAllMovies();
        Thread worker = copy.copyThread;
        // Dismisses right after the copy starts, and runs the pending fragment transaction so that
        // the dismissal has really happened before the worker is joined.
        copy.dismiss();
        copy.getParentFragmentManager().executePendingTransactions();
        worker.join();
        Screens.settle();

        for (File f : small) {
            File target = new File(exported, f.getName());
            assertTrue(!target.exists() || target.length() == f.length());
        }
        File bigTarget = new File(exported, "DR_big.mp4");
        // The large file may be absent or complete, but never partly written.
        assertTrue(!bigTarget.exists() || bigTarget.length() == 1L << 30);
        String toast = ShadowToast.getTextOfLatestToast();
        // A cancelled export must not end with the success toast.
        assertFalse(toast != null && toast.startsWith("已转移至"));
    }

    @Test
    public void sdCardSizesFollowTheVolumePickedInTheMenu() {
        phoneAndSdCard();
        StorageSettingsActivity settings = Robolectric.buildActivity(StorageSettingsActivity.class).setup().get();
        Screens.settle();
        settings.findViewById(R.id.tv_storage_vol_sel).performClick();
        RadioGroup volumes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.vol_option_group);
        // Child 1 of the volume menu is the SD card, so the size dialog opened afterwards reports
        // its 20 GB free.
        volumes.getChildAt(1).performClick();
        settings.findViewById(R.id.radio_sd_card).performClick();
        Screens.settle();
        assertTrue(Screens.text(Screens.dialog(settings, StorageSelDialog.class)).contains("剩余可用空间：20 GB"));
    }

    @Test
    public void eachTabListsOnlyItsOwnKindOfFile() throws Exception {
        long now = System.currentTimeMillis();
        File movie = video(movies(), "DR_m.mp4", now, 5_000);
        // None of these is listed: a 50 KB .mp4 and a .jpeg in the movie folder, and a .mp4 in the
        // photo folder. Both the .jpeg and the .png in the photo folder count as pictures.
        write(new File(movies(), "DR_short.mp4"), 50 * 1024, now);
        write(new File(movies(), "DR_m.jpeg"), 150 * 1024, now);
        File favourite = video(StorageHelper.getInstance().getFavorDir(), "DR_f.mp4", now, 5_000);
        File jpeg = photo("DR_p.jpeg", now);
        File png = photo("DR_p.png", now);
        write(new File(StorageHelper.getInstance().getPhotoDir(), "DR_v.mp4"), 150 * 1024, now);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);

        assertEquals(paths(movie), listed(media, 0));
        assertEquals(paths(jpeg, png), listed(media, 1));
        assertEquals(paths(favourite), listed(media, 2));
    }

    @Test
    public void picturesAndFavouritesAreGroupedByDayNewestFirst() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 10, 0, 0);
        long tenOClock = day.getTimeInMillis();
        // Two hours before ten o'clock is 08:00 of the same day, and 25 hours before is 09:00 of
        // the day before. Days are listed newest first, and so are the times within each day.
        photo("DR_a.jpeg", tenOClock - 2 * HOUR);
        photo("DR_b.jpeg", tenOClock - 25 * HOUR);
        photo("DR_c.jpeg", tenOClock);
        // 24 hours earlier is 10:00 of the previous day, so the two favourites fall into separate
        // day groups.
        video(StorageHelper.getInstance().getFavorDir(), "DR_x.mp4", tenOClock - 24 * HOUR, 5_000);
        video(StorageHelper.getInstance().getFavorDir(), "DR_y.mp4", tenOClock, 5_000);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);

        assertEquals("[2024年03月05日] [10:00:00] [08:00:00] [2024年03月04日] [09:00:00]",
                Screens.text(page(media, 1).getView()));
        assertEquals("[2024年03月05日] [10:00:00] [时长：00:05] [大小：150.00KB] "
                        + "[2024年03月04日] [10:00:00] [时长：00:05] [大小：150.00KB]",
                Screens.text(page(media, 2).getView()));
    }

    @Test
    public void oldestRecordingsGoOnceTheQuotaIsPassed() throws Exception {
        // The watcher runs from the app's start; files over 2 GB must count in full.
        PreferencesManager.getInstance().setStorageVolume(8);
        // With an 8 GB quota against three 3 GB files and an empty one, 9 GB in all, removing the
        // oldest brings the total down to 6 GB, so only that file goes.
        long now = System.currentTimeMillis();
        File oldest = sparse("DR_1.mp4", 3, now - 3 * HOUR);
        File older = sparse("DR_2.mp4", 3, now - 2 * HOUR);
        File latest = sparse("DR_3.mp4", 3, now - HOUR);
        File recording = sparse("DR_4.mp4", 0, now);

        Screens.waitFor(() -> !oldest.exists());
        assertTrue(older.exists() && latest.exists() && recording.exists());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void quotaHoldsWhereTheLocaleWritesADecimalComma() throws Exception {
        // A 1 GB quota against a 2 GB file, so the oldest file must go even under de-DE, where
        // decimals are written with a comma; the empty file being recorded stays.
        PreferencesManager.getInstance().setStorageVolume(1);
        long now = System.currentTimeMillis();
        File oldest = sparse("DR_1.mp4", 2, now - HOUR);
        File recording = sparse("DR_2.mp4", 0, now);

        Screens.waitFor(() -> !oldest.exists());
        assertTrue(recording.exists());
    }

    /** The phone's storage (5 GB free of 16) and an SD card (20 GB free of 32) as the two volumes. */
    private static void phoneAndSdCard() {
        Context app = RuntimeEnvironment.getApplication();
        File internal = Environment.getExternalStorageDirectory();
        File sd = ShadowEnvironment.addExternalDir("sdcard1");
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Two mounted volumes for the same user: the primary internal one, and a removable one at
        // the added sdcard1 folder.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", internal, "internal",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sd, "sd",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // Stats are counted in 4096-byte blocks, so 1 << 18 blocks make 1 GB: 16 << 18 gives 16 GB
        // in total and 5 << 18 gives 5 GB free.
        ShadowStatFs.registerStats(internal, 16 << 18, 5 << 18, 5 << 18);
        ShadowStatFs.registerStats(sd, 32 << 18, 20 << 18, 20 << 18);
    }

    private static MediaFileActivity openFrom(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        main.findViewById(buttonId).performClick();
        MediaFileActivity media = Screens.next(main, MediaFileActivity.class);
        // Waits until the fragment at position 2 exists, so all three tabs are built before a test
        // switches between them.
        Screens.waitFor(() -> media.pagerAdapter.findFragment(media.viewPager, 2) != null);
        return media;
    }

    /** Selects every movie and taps export; returns once the copy has started. */
    private static CopyFilesDialog startExportOfAllMovies() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaFileActivity media = openFrom(R.id.btn_manage_file);
        MediaBaseFragment movies = page(media, 0);
        media.findViewById(R.id.tv_title).performClick();
        // Tapping every row in select mode selects all the movies; each row comes through row(),
        // which scrolls to it first.
        for (int i = 0; i < movies.recyclerView.getAdapter().getItemCount(); i++) {
            row(movies, i).performClick();
        }
        media.findViewById(R.id.ll_bottom_move).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs single main-looper tasks, at most 50, instead of settling, so the copy's progress
        // messages stay queued for the test to step through.
        for (int i = 0; i < 50; i++) {
            looper.runOneTask();
            CopyFilesDialog copy = (CopyFilesDialog) media.getSupportFragmentManager().findFragmentByTag("CopyFilesDialog");
            if (copy != null && copy.copyThread != null) {
                return copy;
            }
        }
        throw new AssertionError("the copy did not start");
    }

    /** Taps the tab's title in the indicator and waits for its list. */
    private static MediaBaseFragment page(MediaFileActivity media, int index) {
        // Reaches the tab the way a user does, by clicking the indicator entry whose text equals
        // the tab's title.
        tab(media.magicIndicator, media.getString(media.tabTitles[index])).performClick();
        Screens.settle();
        MediaBaseFragment page = (MediaBaseFragment) media.pagerAdapter.findCurrentFragment(media.viewPager);
        // Waits for at least one adapter item, so page() never returns before the list has been
        // filled.
        Screens.waitFor(() -> page.recyclerView.getAdapter().getItemCount() > 0);
        return page;
    }

    private static View tab(View view, String title) {
        // A depth-first search for a TextView whose text equals the title; it returns null if none
        // is found.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tab(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(MediaBaseFragment page, int position) {
        // Scrolling first makes RecyclerView lay out the row, since a position that is not laid
        // out has no holder.
        page.recyclerView.scrollToPosition(position);
        Screens.settle();
        RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    /** The files a tab lists: what its "select all" picks. */
    private static Set<String> listed(MediaFileActivity media, int index) {
        page(media, index);
        // The first title tap enters select mode and the second selects the whole tab. The
        // selection is copied into a new set before tv_right_text is tapped.
        media.findViewById(R.id.tv_title).performClick();
        media.findViewById(R.id.tv_title).performClick();
        Set<String> selected = new HashSet<>(media.getSelectedFiles());
        media.findViewById(R.id.tv_right_text).performClick();
        return selected;
    }

    private static void waitForThumbnail(View row) {
        ImageView thumb = row.findViewById(R.id.iv_thumb);
        Screens.waitFor(() -> thumb.getDrawable() != null);
    }

    private static void deleteShownPicture(SinglePictureViewActivity viewer) {
        viewer.findViewById(R.id.layout_delete).performClick();
        Screens.settle();
        CustomDialog confirm = Screens.dialog(viewer, CustomDialog.class);
        confirm.getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        Screens.settle();
    }

    private static File movies() {
        return StorageHelper.getInstance().getMovieDir(0);
    }

    /** A recording of 150 KB whose duration and first frame the retriever knows. */
    private static File video(File dir, String name, long time, long durationMs) throws IOException {
        File file = write(new File(dir, name), 150 * 1024, time);
        // The duration is keyed by the file's path and the frame by its file URI at time -1; a
        // 32×18 bitmap is enough for a thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.fromFile(file), -1, frame);
        return file;
    }

    /** A small real picture in the photo folder, JPEG or PNG by its name. */
    private static File photo(String name, long time) throws IOException {
        File file = new File(StorageHelper.getInstance().getPhotoDir(), name);
        // A 64×48 bitmap in one colour, compressed at quality 80, so the file decodes as a real
        // picture for the thumbnails and the viewer.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The modification time decides which day group the file falls into and where it appears
        // in it.
        file.setLastModified(time);
        return file;
    }

    private static File write(File file, int size, long time) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero bytes of the given size, enough for the size and name checks but not a playable
            // file.
            out.write(new byte[size]);
        }
        file.setLastModified(time);
        return file;
    }

    /** A recording in the movie folder that takes no disk space (a sparse file of this many GB). */
    private static File sparse(String name, int gb, long time) throws IOException {
        File file = new File(movies(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The shift is done on a long: (long) 3 << 30 is 3 221 225 472, past the int maximum
            // of 2 147 483 647. The length is set without writing any data.
            out.setLength((long) gb << 30);
        }
        file.setLastModified(time);
        return file;
    }

    /** What another app learns when it asks the app's provider about a handed-out URI. */
    private static String nameAndSize(Uri uri) {
        // Queries the app's content provider as another app would, and joins the DISPLAY_NAME and
        // SIZE columns of the first row.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + ":"
                    + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    private static Set<String> paths(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static String day(long time) {
        // Formats with the default locale and time zone, the same way as the list's day headers.
        return new java.text.SimpleDateFormat("yyyy年MM月dd日").format(time);
    }

    private static String time(long time) {
        return new java.text.SimpleDateFormat("HH:mm:ss").format(time);
    }
}
