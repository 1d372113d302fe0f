package stubserver;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * The object storage (COS) the app uploads pictures to (avatars, feedback): the temporary keys of
 * the credential API, and the buckets, which the app reaches at /cos/HOST/OBJECT while its domains
 * point here (HOST the bucket's own host name). An upload (PUT) signed with keys handed out here is
 * kept and a GET serves it; a bad signature or a missing object is an HTTP error (500), as the app
 * checks the status.
 */
final class Cos {

    /** Secret keys by the ids handed out with them. */
    private static final Map<String, String> KEYS = new HashMap<>();
    /** Objects by their path here, with the content type their name gives. */
    private static final Map<String, StubServer.Bytes> OBJECTS = new LinkedHashMap<>();

    private Cos() {
    }

    static void reset() {
        KEYS.clear();
        OBJECTS.clear();
    }

    static void routes() {
        on("/config-manager/api/get-cred-app/v1", r -> {
            String id = "AKID" + UUID.randomUUID().toString().replace("-", "");
            String key = UUID.randomUUID().toString().replace("-", "");
            KEYS.put(id, key);
            long now = System.currentTimeMillis() / 1000;
            return m("tmpSecretId", id, "tmpSecretKey", key, "sessionToken", UUID.randomUUID().toString(), "startTime", now, "expiredTime", now + 1800);
        });
        for (String path : new String[]{"/cos/*/*", "/cos/*/*/*", "/cos/*/*/*/*"}) {
            on(path, r -> {
                if ("PUT".equals(r.method)) {
                    check(r);
                    String type = URLConnection.guessContentTypeFromName(r.path);
                    OBJECTS.put(r.path, new StubServer.Bytes(type == null ? "application/octet-stream" : type, r.body));
                    return null;
                }
                StubServer.Bytes object = OBJECTS.get(r.path);
                if (object == null) {
                    throw new IllegalArgumentException("no such object: " + r.path);
                }
                return object;
            });
        }
    }

    /** Checks the request's COS signature (q-ak, q-key-time, q-signature over method, object path and host) against the issued key. */
    private static void check(StubServer.Req r) {
        Map<String, String> auth = new HashMap<>();
        for (String kv : String.valueOf(r.token).split("&")) {
            auth.put(kv.substring(0, Math.max(0, kv.indexOf('='))), kv.substring(kv.indexOf('=') + 1));
        }
        String key = KEYS.get(auth.get("q-ak"));
        String[] parts = r.path.split("/", 4);
        String time = auth.getOrDefault("q-key-time", "");
        if (key == null || !time.matches("\\d+;\\d+") || Long.parseLong(time.split(";")[1]) < System.currentTimeMillis() / 1000) {
            throw new IllegalArgumentException("no valid credential");
        }
        String http = r.method.toLowerCase() + "\n/" + parts[3] + "\n\nhost=" + parts[2] + "\n";
        if (!hmac(hmac(key, time), "sha1\n" + time + "\n" + sha1(http) + "\n").equals(auth.get("q-signature"))) {
            throw new IllegalArgumentException("signature does not match");
        }
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1(String data) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
