/*
 * Uploads logs on the thread pool's single executor. Type 1 sends stored ElkLog records in
 * batches; any other type sends each file in the log folder as a multipart part. Each request is
 * waited on with blockingFirst, so requests go one after another. A RuntimeException from a
 * request ends the run and is logged.
 */
package com.yx.basic.common;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Sends the app's logs to the log server in the background: type 1 the kept ElkLog records
 * (deleted once accepted), type 0 the files in the app's log folder.
 */
public final class LogUploadService {

    public static final int TYPE_LOG_FILE = 0;
    public static final int TYPE_ELK = 1;
    private static final String TAG = "LogUploadService";
    private static final int BATCH = 50;

    private LogUploadService() {
    }

    interface Service {
        @POST("/log-server/api/upload-elk-log/v1")
        Observable<BaseResponse<Object>> uploadElkLog(@Body List<ElkLog> logs);

        @Multipart
        @POST("/log-server/api/upload-log-file/v1")
        Observable<BaseResponse<Object>> uploadLogFile(@Part MultipartBody.Part file);
    }

    /**
     * Exposes the Service proxy that BaseLoader builds as mBaseServices.
     */
    static final class Loader extends BaseLoader<Service> {
        Service service() {
            return mBaseServices;
        }
    }

    public static void startUpload(int type) {
        // The requests block, so the work runs on the pool rather than on the caller's thread.
        SingleManager.getThreadPool().executeInSingle(() -> {
            try {
                if (type == TYPE_ELK) {
                    uploadElk();
                } else {
                    uploadFiles();
                }
            } catch (RuntimeException e) {
                YXLog.e(TAG, "upload failed", e);
            }
        });
    }

    private static void uploadElk() {
        Service service = new Loader().service();
        List<ElkLog> logs;
        // Example: 120 stored records go as batches of 50, 50 and 20; each batch is deleted only
        // after the server accepts it, so the next query returns the following records. A refusal
        // stops the loop and keeps the rest for a later run.
        while (!(logs = ElkLogDao.query(BATCH)).isEmpty()) {
            BaseResponse<Object> response = service.uploadElkLog(logs).blockingFirst();
            if (!response.isSuccess()) {
                YXLog.w(TAG, "elk upload refused: " + response.getMsg());
                return;
            }
            ElkLogDao.delete(logs);
        }
    }

    private static void uploadFiles() {
        // listFiles returns null when the folder is missing or unreadable.
        File[] files = new File(Global.APP_DIR, "log").listFiles();
        if (files == null) {
            return;
        }
        Service service = new Loader().service();
        for (File file : files) {
            RequestBody body = RequestBody.create(file, MediaType.parse("application/octet-stream"));
            BaseResponse<Object> response = service.uploadLogFile(
                    MultipartBody.Part.createFormData("file", file.getName(), body)).blockingFirst();
            // Files the server refuses stay for the next upload, and the loop goes on with the
            // other files.
            if (response.isSuccess()) {
                file.delete();
            }
        }
    }
}
