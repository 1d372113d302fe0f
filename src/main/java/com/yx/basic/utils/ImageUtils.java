package com.yx.basic.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.ui.TipTools;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Saving pictures to the app's picture folder or the album, and shrinking them.
 */
public final class ImageUtils {

    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    public interface OnSaveImageListener {
        void onSuccess(File file);

        void onFailed(String info);
    }

    public interface OnSaveImagesListener {
        void onSuccess(List<File> files);

        void onFailed(String info);
    }

    private static File pictureFile(Context context, String filename) {
        if (Global.PICTURE_DIR.isEmpty()) {
            Global.init(context.getApplicationContext());
        }
        File dir = new File(Global.PICTURE_DIR);
        dir.mkdirs();
        return new File(dir, filename);
    }

    /** Copies the picture at the uri into the app's picture folder (and to the album when toAlbum). */
    public static void savePictureToLocal(Context context, String filename, Uri uri, OnSaveImageListener listener, boolean toAlbum) {
        File file = pictureFile(context, filename);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            if (toAlbum) {
                saveToAlbum(context, BitmapFactory.decodeFile(file.getPath()), Bitmap.CompressFormat.JPEG, filename);
            }
            listener.onSuccess(file);
        } catch (IOException | SecurityException e) {
            YXLog.e(TAG, e);
            listener.onFailed(e.getMessage());
        }
    }

    /** Writes the bitmap as JPEG into the app's picture folder (and to the album when toAlbum). */
    public static void savePictureToLocal(Context context, Bitmap bitmap, String filename, OnSaveImageListener listener, boolean toAlbum) {
        File file = pictureFile(context, filename);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (toAlbum) {
                saveToAlbum(context, bitmap, Bitmap.CompressFormat.JPEG, filename);
            }
            listener.onSuccess(file);
        } catch (IOException e) {
            YXLog.e(TAG, e);
            listener.onFailed(e.getMessage());
        }
    }

    /** Writes the bitmap as JPEG to the album. */
    public static void savePictureToLocal(Context context, Bitmap bitmap, String filename) {
        saveToAlbum(context, bitmap, Bitmap.CompressFormat.JPEG, filename);
    }

    private static boolean saveToAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String filename) {
        if (bitmap == null) {
            return false;
        }
        String mime = format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(format, 100, out);
        } catch (IOException e) {
            YXLog.e(TAG, e);
            return false;
        }
    }

    /** Saves the bitmap to the album; showTip toasts the outcome. */
    public static boolean save2Album(Bitmap bitmap, Bitmap.CompressFormat format, boolean showTip) {
        Context context = BaseApplication.get();
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        boolean ok = bitmap != null && saveToAlbum(context, bitmap, format, System.currentTimeMillis() + ext);
        TipTools tips = SingleManager.getTipTools();
        if (showTip && tips != null) {
            tips.toast(context.getString(ok ? R.string.basic_save_album_success : R.string.basic_save_album_fail));
        }
        return ok;
    }

    /** Writes a JPEG copy of the picture of at most maxBytes (lower quality, then smaller) and gives its path. */
    public static Observable<String> scaleImage(String path, int maxBytes) {
        return Observable.fromCallable(() -> {
            File src = new File(path);
            if (src.length() <= maxBytes) {
                return path;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            File out = new File(BaseApplication.get().getCacheDir(), "scaled_" + src.getName());
            int quality = 90;
            while (true) {
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                }
                if (out.length() <= maxBytes) {
                    break;
                }
                if (quality > 50) {
                    quality -= 10;
                } else {
                    Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                    bitmap.recycle();
                    bitmap = smaller;
                }
            }
            bitmap.recycle();
            return out.getAbsolutePath();
        }).subscribeOn(Schedulers.io());
    }
}
