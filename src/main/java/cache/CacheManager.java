package cache;

import android.text.TextUtils;
import android.util.Log;

import com.yx.basic.base.BaseApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import language.LanguageSettings;
import language.PlaceholderFormatter;

/**
 * The texts of the downloaded language packs. A pack is files/language/&lt;language&gt;.json holding
 * {module: {key: text}}, where a text may itself be {childKey: text}. Texts are looked up in the
 * current language; missing ones come back null so callers keep their own text.
 */
public final class CacheManager {
    private static final String TAG = "CacheManager";
    private static final CacheManager INSTANCE = new CacheManager();

    private JSONObject texts;
    private String textsLanguage;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Switches to the language and forgets the texts of the previous one. */
    public synchronized void setLanguage(String language) {
        LanguageSettings.setLanguageType(language);
        texts = null;
    }

    public void setCurrentLanguage(String language) {
        setLanguage(language);
    }

    /** Deletes the downloaded packs, so the next start fetches them again. */
    public synchronized void clearCache() {
        texts = null;
        File[] files = packDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.w(TAG, "could not delete " + file);
                }
            }
        }
        LanguageSettings.setLanguageUpdate("0");
    }

    /** The text of module/key (and childKey when given) with {n} placeholders filled, or null. */
    public synchronized String getText(String childKey, String module, String key, String... args) {
        JSONObject group = load().optJSONObject(module);
        if (group == null) {
            return null;
        }
        Object value = group.opt(key);
        if (value instanceof JSONObject && childKey != null) {
            value = ((JSONObject) value).opt(childKey);
        }
        if (!(value instanceof String)) {
            return null;
        }
        return PlaceholderFormatter.format((String) value, args);
    }

    private JSONObject load() {
        String language = LanguageSettings.getDefaultLanguageType();
        if (texts != null && TextUtils.equals(language, textsLanguage)) {
            return texts;
        }
        textsLanguage = language;
        texts = new JSONObject();
        File pack = new File(packDir(), language + ".json");
        if (pack.isFile()) {
            try (InputStream in = new FileInputStream(pack)) {
                byte[] data = new byte[(int) pack.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                texts = new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
            } catch (IOException | org.json.JSONException e) {
                Log.w(TAG, "bad language pack " + pack, e);
            }
        }
        return texts;
    }

    private static File packDir() {
        return new File(BaseApplication.get().getFilesDir(), "language");
    }
}
