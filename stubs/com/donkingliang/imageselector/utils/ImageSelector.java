/*
 * Stand-in for ImageSelector (com.donkingliang.imageselector), which is not served. The picking
 * hands on to the system's ACTION_GET_CONTENT: a helper fragment added to the caller starts it,
 * turns each picked image into a file in the selector's cache folder (cropped at the centre to
 * the crop ratio when cropping is on) and gives the caller's onActivityResult the file paths under
 * SELECT_RESULT, or RESULT_CANCELED when nothing was picked.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean useCamera;
        private boolean crop;
        private float cropRatio = 1f;
        private boolean single;
        private boolean canPreview;

        /** The system picker offers its own sources, so this is only kept. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            // The library's own grid shows a camera entry when this is on.
            this.useCamera = useCamera;
            return this;
        }

        /**
         * With cropping on, the centred part at the ratio is taken at once, whereas the library
         * opens its own screen where the user places the crop.
         */
        public ImageSelectorBuilder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        /** Width over height of the cropped image. */
        public ImageSelectorBuilder setCropRatio(float cropRatio) {
            this.cropRatio = cropRatio;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** The system picker shows its own previews, so this is only kept. */
        public ImageSelectorBuilder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        /** Opens the picker; the result comes to fragment's onActivityResult under requestCode. */
        public void start(Fragment fragment, int requestCode) {
            // The library starts its own picking activity from fragment; here a helper fragment
            // runs the system picker and calls fragment's onActivityResult itself.
            Bundle args = new Bundle();
            args.putInt(PickFragment.ARG_REQUEST_CODE, requestCode);
            args.putBoolean(PickFragment.ARG_CROP, crop);
            args.putFloat(PickFragment.ARG_CROP_RATIO, cropRatio);
            args.putBoolean(PickFragment.ARG_SINGLE, single);
            PickFragment picker = new PickFragment();
            picker.setArguments(args);
            fragment.getChildFragmentManager().beginTransaction().add(picker, PickFragment.TAG).commitNow();
        }
    }

    /** Helper fragment that runs the system picker for its parent fragment. */
    public static class PickFragment extends Fragment {
        static final String TAG = "ImageSelector.PickFragment";
        static final String ARG_REQUEST_CODE = "request_code";
        static final String ARG_CROP = "crop";
        static final String ARG_CROP_RATIO = "crop_ratio";
        static final String ARG_SINGLE = "single";
        private static final int PICK = 1;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !requireArguments().getBoolean(ARG_SINGLE));
                startActivityForResult(pick, PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != PICK) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                for (Uri uri : pickedUris(data)) {
                    // Every image is copied into the cache folder, uncropped ones too, whereas the
                    // library hands back the gallery's own paths.
                    String path = store(uri);
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
            Fragment caller = getParentFragment();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (caller == null) {
                return;
            }
            int callerCode = requireArguments().getInt(ARG_REQUEST_CODE);
            if (paths.isEmpty()) {
                caller.onActivityResult(callerCode, Activity.RESULT_CANCELED, null);
            } else {
                caller.onActivityResult(callerCode, Activity.RESULT_OK,
                        new Intent().putStringArrayListExtra(SELECT_RESULT, paths));
            }
        }

        private static ArrayList<Uri> pickedUris(Intent data) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            return uris;
        }

        /** Writes the picked image into the cache folder, cropped when asked; null if unreadable. */
        private String store(Uri uri) {
            Context context = requireContext();
            File dir = ImageUtil.getImageCacheDir(context);
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + uri.hashCode() + ".jpg");
            boolean stored = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in != null && requireArguments().getBoolean(ARG_CROP)) {
                    Bitmap picked = BitmapFactory.decodeStream(in);
                    stored = picked != null && cropToRatio(picked, requireArguments().getFloat(ARG_CROP_RATIO))
                            .compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else if (in != null) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    stored = true;
                }
            } catch (IOException e) {
                stored = false;
            }
            if (!stored) {
                file.delete();
                return null;
            }
            return file.getAbsolutePath();
        }

        /** The largest centred part of the image with width / height equal to ratio. */
        private static Bitmap cropToRatio(Bitmap image, float ratio) {
            int width = image.getWidth();
            int height = image.getHeight();
            if (ratio <= 0) {
                return image;
            }
            if ((float) width / height > ratio) {
                width = Math.max(1, Math.round(height * ratio));
            } else {
                height = Math.max(1, Math.round(width / ratio));
            }
            return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                    width, height);
        }
    }
}
