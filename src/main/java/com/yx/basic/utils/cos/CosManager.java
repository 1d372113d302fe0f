/*
 * Moves files between the device and a COS bucket: every transfer first fetches a temporary
 * credential with a blocking call through CredLoader, then builds the object URL from base() and
 * signs the request with sign(). Uploads are single OkHttp PUTs on the shared CLIENT, while
 * downloads hand the signed headers to a COSXMLDownloadTask. Both run on SingleManager's thread
 * pool and report through TransferListener, onTransStart first and then onTransSuccess or
 * onTransFail. An instance holds only its bucket, region and credential HTTP method, and no
 * credential is kept between transfers.
 */
package com.yx.basic.utils.cos;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.utils.DigestUtils;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.env.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Uploads files to and downloads objects from a COS bucket, signing each request with temporary
 * keys from the app's credential API (credPath, called with the given method). Like the app's
 * domains, the bucket follows Environment's base-URL setting.
 */
public class CosManager {

    /** What happens to one transfer; called on a background thread. */
    public interface TransferListener {
        void onTransStart();

        void onTransSuccess(CosXmlResult result);

        void onTransFail(String path, CosXmlClientException clientException, CosXmlServiceException serviceException, String bucket);

        default void onTransProgress(long complete, long target) {}
    }

    /**
     * Credential endpoint used when uploadFile gets an empty or null credPath, and always by
     * downloadFileWithToken.
     */
    private static final String CRED_PATH = "/config-manager/api/get-cred-app/v1";
    /**
     * One OkHttpClient shared by all instances, so uploads share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String bucket;
    private final String region;
    /**
     * Credential request verb: "post" in any letter case picks POST in CredLoader.load, and any
     * other value, null included, picks GET.
     */
    private final String method;

    public CosManager(String bucket, String method) {
        this(bucket, getDefaultRegion(), method);
    }

    public CosManager(String bucket, String region, String method) {
        this.bucket = bucket;
        this.region = region;
        this.method = method;
    }

    private static String bucketName(String base) {
        // Appends the current environment value, so getCommonBucket gives "common-" followed by
        // that value and each environment gets its own bucket.
        return base + "-" + AppConnEnvMgr.getCurrEnvValue();
    }

    public static String getUserServerBucket() {
        return bucketName("user-server");
    }

    public static String getCommonBucket() {
        return bucketName("common");
    }

    public static String getConfigBucket() {
        return bucketName("config");
    }

    public static String getDefaultRegion() {
        return "ap-hongkong";
    }

    /**
     * Gives group 1 of the first match, and null for a null url or no match; the pattern is
     * compiled on every call.
     */
    private static String find(String regex, String url) {
        if (url == null) return null;
        Matcher m = Pattern.compile(regex).matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** The bucket of an object url (https://bucket.cos.region.myqcloud.com/...), or null. */
    public static String getBucketFromUrl(String url) {
        return find("://(.+?)\\.cos\\.", url);
    }

    /** The region of an object url, or null. */
    public static String getRegionFromUrl(String url) {
        // The same url gives ap-hongkong, the text between ".cos." and ".myqcloud".
        return find("\\.cos\\.(.+?)\\.myqcloud", url);
    }

    /** Whether the file's MD5 is the object's ETag (quotes ignored). */
    public static boolean checkMD5(String eTag, File file) {
        try {
            // A null eTag gives false without hashing; a CosXmlClientException from hashing also
            // gives false, so an unreadable file counts as a mismatch.
            return eTag != null && eTag.replace("\"", "").equalsIgnoreCase(DigestUtils.getMD5(file.getAbsolutePath()));
        } catch (CosXmlClientException e) {
            return false;
        }
    }

    /** Temporary keys for the bucket. */
    static class Credential {
        String tmpSecretId;
        String tmpSecretKey;
        String sessionToken;
        /**
         * sign compares these with the clock in seconds and replaces a zero start or an expiry not
         * after the start.
         */
        long startTime;
        long expiredTime;
    }

    interface CredService {
        @GET
        Observable<BaseResponse<Credential>> get(@Url String path);

        @POST
        Observable<BaseResponse<Credential>> post(@Url String path);
    }

    static final class CredLoader extends BaseLoader<CredService> {
        /**
         * Blocks the calling thread until the first response item arrives, which is why both
         * transfers call it from pool threads. A failed response or one without data throws
         * IllegalStateException with the server message, and the transfer's catch turns it into
         * onTransFail.
         */
        Credential load(String path, String method) {
            BaseResponse<Credential> r = ("post".equalsIgnoreCase(method) ? mBaseServices.post(path) : mBaseServices.get(path)).blockingFirst();
            if (!r.isSuccess() || r.getData() == null) {
                throw new IllegalStateException("no credential: " + r.getMsg());
            }
            return r.getData();
        }
    }

    private String host() {
        // For bucket common-x in the default region this gives
        // common-x.cos.ap-hongkong.myqcloud.com; sign always covers this host, whichever base is
        // used.
        return bucket + ".cos." + region + ".myqcloud.com";
    }

    /** Where the bucket answers: https://host, or BASE/cos/host while Environment's base-URL setting points the domains at BASE. */
    private String base() {
        String override = Environment.getOverrideBaseUrl();
        return TextUtils.isEmpty(override) ? "https://" + host() : override.replaceFirst("/+$", "") + "/cos/" + host();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Two lower-case hex digits per byte, so a 20-byte SHA-1 digest becomes 40 characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Returns the hex text of the MAC, not raw bytes; sign uses the first result's hex string as
     * the key of the second.
     */
    private static String hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** COS request headers signed with the credential (host only in the signature). */
    private static Map<String, String> sign(Credential c, String httpMethod, String host, String path) throws Exception {
        // Key window: the credential's start, or now in seconds when it is 0; the end is the
        // expiry when later than the start, else start + 600. With startTime 0, now 1000 and
        // expiredTime 0 the window is "1000;1600".
        long start = c.startTime > 0 ? c.startTime : System.currentTimeMillis() / 1000;
        long end = c.expiredTime > start ? c.expiredTime : start + 600;
        String keyTime = start + ";" + end;
        String signKey = hmacSha1(c.tmpSecretKey, keyTime);
        // Canonical request: lower-case method, path, an empty parameter line and the one signed
        // header, host. The path must be exactly the requested path, so callers drop the query
        // string.
        String httpString = httpMethod.toLowerCase(Locale.ROOT) + "\n" + path + "\n\nhost=" + host + "\n";
        String sha1 = hex(MessageDigest.getInstance("SHA-1").digest(httpString.getBytes(StandardCharsets.UTF_8)));
        // String to sign: the algorithm, the key window and the SHA-1 hex of the canonical
        // request, each ending in a newline.
        String signature = hmacSha1(signKey, "sha1\n" + keyTime + "\n" + sha1 + "\n");
        Map<String, String> headers = new HashMap<>();
        // q-header-list names only host and q-url-param-list is empty, matching what the canonical
        // request covered.
        headers.put("Authorization", "q-sign-algorithm=sha1&q-ak=" + c.tmpSecretId + "&q-sign-time=" + keyTime
                + "&q-key-time=" + keyTime + "&q-header-list=host&q-url-param-list=&q-signature=" + signature);
        // A null session token is sent as an empty header value.
        headers.put("x-cos-security-token", c.sessionToken == null ? "" : c.sessionToken);
        return headers;
    }

    /** Uploads each local file to cosDir + its name. */
    public void uploadFiles(String credPath, String[] localPaths, String cosDir, TransferListener listener) {
        // cosDir is joined as written, so it needs its own trailing slash: "img/" with /sd/a.png
        // gives img/a.png, while "img" gives imga.png. Each file is a separate pooled task with
        // its own credential fetch, all reporting to the same listener.
        for (String path : localPaths) {
            uploadFile(credPath, cosDir + new File(path).getName(), path, null, listener);
        }
    }

    /** Uploads the local file to the object path; uploadId is unused (whole-file upload). */
    public void uploadFile(String credPath, String objectPath, String localPath, String uploadId, TransferListener listener) {
        SingleManager.getThreadPool().execute(() -> {
            // The same leading-slash path goes into both the URL and the signature; if they
            // differed the signature would not match the request.
            String path = objectPath.startsWith("/") ? objectPath : "/" + objectPath;
            File file = new File(localPath);
            listener.onTransStart();
            try {
                Credential credential = new CredLoader().load(TextUtils.isEmpty(credPath) ? CRED_PATH : credPath, method);
                Request.Builder builder = new Request.Builder().url(base() + path)
                        .put(RequestBody.create(file, MediaType.parse("application/octet-stream")));
                for (Map.Entry<String, String> h : sign(credential, "put", host(), path).entrySet()) {
                    builder.header(h.getKey(), h.getValue());
                }
                // Progress is reported only as 0 before the call and as the full length after a
                // successful response; File.length() is 0 for a missing file.
                listener.onTransProgress(0, file.length());
                try (Response response = CLIENT.newCall(builder.build()).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes a service exception carrying the HTTP code and
                        // message, with a null client exception; try-with-resources still closes
                        // the response.
                        listener.onTransFail(localPath, null, new CosXmlServiceException(response.code(), response.message()), bucket);
                        return;
                    }
                    listener.onTransProgress(file.length(), file.length());
                    CosXmlResult result = new CosXmlResult();
                    result.httpCode = response.code();
                    result.httpMessage = response.message();
                    // accessUrl is built from base(), so under a base-URL override it is
                    // BASE/cos/host followed by the path.
                    result.accessUrl = base() + path;
                    listener.onTransSuccess(result);
                }
            } catch (Exception e) {
                // Credential, signing and network errors all arrive here as a client exception
                // with code -1 and a null service exception.
                listener.onTransFail(localPath, new CosXmlClientException(-1, e.getMessage(), e), null, bucket);
            }
        });
    }

    /** Downloads the object at url into dirPath/fileName, signed with a fresh credential. */
    public void downloadFileWithToken(Context context, String url, String dirPath, String fileName, TransferListener listener) {
        SingleManager.getThreadPool().execute(() -> {
            listener.onTransStart();
            try {
                Credential credential = new CredLoader().load(CRED_PATH, method);
                String path = url.startsWith(base()) ? url.substring(base().length()) : url.replaceFirst("^https?://[^/]+", "");
                int query = path.indexOf('?');
                // The task still downloads the full url, query included; only the signed path
                // drops it.
                COSXMLDownloadTask task = new COSXMLDownloadTask(url, dirPath, fileName,
                        sign(credential, "get", host(), query >= 0 ? path.substring(0, query) : path));
                task.setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlResult result) {
                        listener.onTransSuccess(result);
                    }

                    @Override
                    public void onFail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        // Task failures report the url where uploads report the local path.
                        listener.onTransFail(url, clientException, serviceException, bucket);
                    }
                });
                task.start();
            } catch (Exception e) {
                listener.onTransFail(url, new CosXmlClientException(-1, e.getMessage(), e), null, bucket);
            }
        });
    }
}
