package com.yx.basic.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Intents to system pickers and the crop screen, and files from their results.
 */
public final class SystemAPI {

    private SystemAPI() {
    }

    /** Opens the gallery to pick images; the result comes to the activity with requestCode. */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // setType alone would clear the data: the picker is told both where to pick and what.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** A uri for the file: the FileProvider's for sharing, or a file uri when forceFile. */
    public static Uri toUri(File file, Context context, boolean forceFile) {
        return forceFile ? Uri.fromFile(file) : FileUtils.getUriForFile(file, context);
    }

    /** The system crop screen for the picture, writing the result to output. */
    public static Intent cropImageIntent(Uri source, Context context, Uri output, int aspectX, int aspectY,
                                         int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        return intent;
    }

    /** Copies the pictures a picker returned into the app's picture folder. */
    public static void getFilesFormIntent(Context context, Intent data, ImageUtils.OnSaveImagesListener listener) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            listener.onFailed("no picture");
            return;
        }
        List<File> files = new ArrayList<>();
        String[] error = {null};
        for (Uri uri : uris) {
            ImageUtils.savePictureToLocal(context, System.currentTimeMillis() + "_" + files.size() + ".jpeg", uri,
                    new ImageUtils.OnSaveImageListener() {
                        @Override
                        public void onSuccess(File file) {
                            files.add(file);
                        }

                        @Override
                        public void onFailed(String info) {
                            error[0] = info;
                        }
                    }, false);
        }
        if (files.isEmpty()) {
            listener.onFailed(error[0]);
        } else {
            listener.onSuccess(files);
        }
    }
}
