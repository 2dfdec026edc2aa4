/*
 * Copies a list of files into one target folder on a background thread and shows the progress in a
 * dialog. startCopy runs when the dialog first becomes visible, and its thread calls copyFile for
 * each file. That thread reports only through the handler, which is the one place that touches the
 * views. The shared cancelled flag is set either by the button or by onDestroyView, and it ends
 * both the per-file loop and the chunk loop inside copyFile. The completion callback runs from the
 * handler after every file has been attempted.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import app.util.AppUtils;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.base.BasePresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class CopyFilesDialog extends AppBaseDlgFrag {

    /**
     * Message codes for the handler: consecutive ints 1 to 5, each selecting one branch in
     * handleMessage.
     */
    public final int MSG_SET_MAX = 1;             //设置最大值
    public final int MSG_PROGRESS = MSG_SET_MAX + 1;             //更新进度
    public final int MSG_TEXT = MSG_PROGRESS + 1;               //更新文字状态
    public final int MSG_DONE = MSG_TEXT + 1;                  //拷贝完成
    public final int MSG_CANCEL = MSG_DONE + 1;                //取消拷贝

    /**
     * Written on the UI side (the button, onDestroyView) and read by the copy thread before each
     * file and after each 4 KiB read.
     */
    public boolean cancelled;                      //本次拷贝被取消了
    public Thread copyThread;
    public List<File> files;           //本次需要被转移的文件
    /**
     * Must already exist, or copyFile returns false for every file; it is never created here.
     */
    public File targetDir;             //目标文件夹
    public Handler handler;

    public CopyCompleteCallback callback;      //拷贝完成后回调

    //控件变量
    public TextView progressText;
    public QMUIProgressBar progressBar;
    public AppCompatButton actionButton;

    public int completeColor;          //复制完成颜色

    @NonNull
    public static CopyFilesDialog newInstance(List<File> files, File targetDir, CopyCompleteCallback callback) {
        CopyFilesDialog dialog = new CopyFilesDialog();
        dialog.files = files;
        dialog.targetDir = targetDir;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void initVariables() {
        super.initVariables();
        completeColor = getResources().getColor(R.color.bg_grade);

        // A Handler built without an explicit looper binds to the looper of the thread running
        // initVariables; the copy thread only sends messages, and every view change happens in
        // handleMessage.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_SET_MAX) {
                    // msg.obj holds the Integer boxed by obtainMessage; MSG_SET_MAX arrives once
                    // per file, so the bar is rescaled for each file.
                    int value = (int) msg.obj;
                    progressBar.setMaxValue(value);
                } else if (msg.what == MSG_PROGRESS) {
                    int value = (int) msg.obj;
                    progressBar.setProgress(value, false);
                } else if (msg.what == MSG_TEXT) {
                    int value = (int) msg.obj;
                    // Shows the 1-based number of the file being copied, e.g. "2/5" while the
                    // second of five files copies.
                    progressText.setText("正在导出（" + value + "/" + files.size() + "）");
                } else if (msg.what == MSG_DONE) {
                    // Without a callback the finished state is not shown and the button keeps its
                    // cancel text.
                    if (null != callback) {
                        // The button text leaves the cancel string here, so the next tap dismisses
                        // instead of cancelling.
                        actionButton.setBackgroundResource(R.drawable.shape_btn_round_blue);
                        actionButton.setText("已完成");
                        progressText.setText("已完成（" + files.size() + "/" + files.size() + "）");
                        actionButton.setTextColor(completeColor);
                        callback.onComplete();
                    }
                } else if (msg.what == MSG_CANCEL) {

                    // Sent by the copy thread once it sees the flag; dismiss then leads to
                    // onDestroyView.
                    CopyFilesDialog.this.showToast("已取消");
                    CopyFilesDialog.this.dismiss();
                }
            }
        };
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        progressText = (TextView) findViewFromLayout(rootView, R.id.progress_text);
        progressBar = (QMUIProgressBar) findViewFromLayout(rootView, R.id.progress_bar);
        // The single button first cancels and, after completion, closes.
        actionButton = (AppCompatButton) findViewFromLayout(rootView, R.id.cancel_btn);
        View.OnClickListener listener = createButtonListener();
        actionButton.setOnClickListener(listener);
    }

    /**
     * 设置按钮点击监听事件
     *
     * @return 返回监听者
     */
    @NonNull
    public final View.OnClickListener createButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.cancel_btn) {                //主要操作

                    // The visible text decides the action: while copying it only sets the flag and
                    // MSG_CANCEL follows from the thread; once MSG_DONE has renamed the button,
                    // the tap closes the dialog.
                    if (TextUtils.equals(actionButton.getText().toString(), getString(R.string.cancel))) {
                        CopyFilesDialog.this.cancelled = true;
                    } else {
                        CopyFilesDialog.this.dismiss();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroyView() {

        if (null != copyThread) {
            // FileChannel is interruptible, so a read or write in progress ends with an
            // IOException and that copyFile returns false. The flag stops the files still to come.
            cancelled = true;
            copyThread.interrupt();
            copyThread = null;
        }

        if (null != handler) {
            // Dropping queued messages keeps handleMessage from touching views after they are
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Copying starts only on first visibility, after initViews has found the views the handler
        // writes to.
        startCopy();
    }

    /**
     * 拷贝文件到指定文件夹中
     *
     * @param source 需要被复制的文件
     * @param target 目标文件夹
     * @return 文件是否复制成功
     */
    public final boolean copyFile(File source, File target) {
        // Both the source and the target folder must already exist; the copy itself is the only
        // thing created.
        if (null == source || !source.exists() || null == target || !target.exists()) {
            return false;
        }

        // The copy keeps the source's name and replaces an existing file of that name; if that
        // file can't be deleted, the copy is skipped.
        File newFile = new File(target, source.getName());
        if (newFile.exists() && !newFile.delete()) {
            return false;
        }

        boolean res = false;
        try {
            // createNewFile returns false if the file appeared in the meantime, which also aborts
            // this file.
            res = newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!res) {
            return false;
        }

        res = true;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(newFile).getChannel();

            // flip before the write and clear after it make each write send exactly the bytes just
            // read and each read refill from the start.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024);
            long copySize = 0;
            long fileLen = inChannel.size();

            // The maximum is the file size in its own unit from scaleSize, e.g. 5,000,000 bytes
            // gives 4 (whole MiB).
            handler.sendMessage(handler.obtainMessage(MSG_SET_MAX, scaleSize(fileLen)));

            // The flag is tested after each read, so after a cancel at most one more chunk is read
            // but not written.
            while (inChannel.read(buffer) > 0 && !cancelled) {
                buffer.flip();
                copySize += outChannel.write(buffer);
                buffer.clear();

                // In the unit of the maximum, so the bar ends full.
                handler.sendMessage(handler.obtainMessage(MSG_PROGRESS,
                        fileLen > 0 ? (int) (copySize * scaleSize(fileLen) / fileLen) : 0));
            }
        } catch (IOException e) {
            e.printStackTrace();
            res = false;
        } finally {
            // Both channels are closed here whether the loop ended normally, by cancel or by an
            // IOException.
            try {
                if (null != inChannel) {
                    inChannel.close();
                }

                if (null != outChannel) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A cancelled file is deleted even if it was fully written, and the method reports
        // failure.
        if (cancelled) {
            newFile.delete();
            res = false;
        }

        return res;
    }

    /**
     * 缩放文件大小
     *
     * @param size 缩放大小
     * @return 返回缩放后大小
     */
    public final int scaleSize(long size) {
        long value = size;
        if (size >= 1024) {
            if (size < 1024 * 1024) {
                value = size / 1024;
            } else if (size < 1024 * 1024 * 1024) {
                value = size / (1024 * 1024);
            } else {
                value = size / (1024 * 1024 * 1024);
            }
        }
        return (int) value;
    }

    /**
     * 开始文件拷贝
     */
    public final void startCopy() {

        // When AppUtils.isListNotEmpty rejects files, no thread starts and no message is sent, so
        // the dialog keeps its initial text and bar.
        if (AppUtils.isListNotEmpty(files)) {

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    // 1-based, so the text names the file about to be copied, not how many are
                    // done.
                    int index = 1;

                    for (File file : files) {
                        if (cancelled) {
                            handler.sendEmptyMessage(MSG_CANCEL);
                            return;
                        }

                        handler.sendMessage(handler.obtainMessage(MSG_TEXT, index));

                        // The result is not checked, so a file that fails to copy stops neither
                        // the rest nor the final MSG_DONE.
                        copyFile(file, targetDir);
                        index++;
                    }
                    // 取消发生在最后一个文件拷贝期间
                    if (cancelled) {
                        handler.sendEmptyMessage(MSG_CANCEL);
                        return;
                    }
                    handler.sendEmptyMessage(MSG_DONE);
                }
            };

            // Kept in copyThread so that onDestroyView can interrupt it.
            copyThread = new Thread(r);

            copyThread.start();
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_copy_files;
    }

    @Nullable
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Invoked from handleMessage after all files have been attempted, whether or not each copy
     * succeeded.
     */
    public interface CopyCompleteCallback {
        void onComplete();
    }
}
