/*
 * View callbacks delivering a loaded Bitmap and the download progress size.
 */
package app.view.contract;

import android.graphics.Bitmap;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface BitmapView extends IBaseView {
    void setBitmap(Bitmap bitmap);
    void showProgress(int downloadedSize);
}
