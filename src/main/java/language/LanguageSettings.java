/*
 * Keeps language preferences in the SharedPreferences file "language" through one lazily created
 * static PrefsHolder. init must run first, because every accessor goes through getInstance, which
 * throws a RuntimeException while no holder exists. Writes use apply, so they are saved
 * asynchronously.
 */
package language;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class LanguageSettings {
    private static PrefsHolder prefsHolder;

    public static PrefsHolder getInstance() {
        PrefsHolder prefsHolder2 = prefsHolder;
        if (prefsHolder2 != null) {
            return prefsHolder2;
        }
        throw new RuntimeException("must first call init method");
    }

    public static void init(Context context) {
        // The outer check skips locking once the holder exists, and the inner check stops two
        // racing threads from each building one. A later call with another Context keeps the first
        // holder.
        if (prefsHolder == null) {
            synchronized (LanguageSettings.class) {
                if (prefsHolder == null) {
                    prefsHolder = new PrefsHolder(context);
                }
            }
        }
    }

    public static String getLanguageUpdate() {
        // Returns "0" when no update value has been stored yet.
        return PrefsHolder.getPrefs(getInstance()).getString("language_update", "0");
    }

    public static void markCopyLanguageFinished() {
        PrefsHolder.getPrefs(getInstance()).edit().putBoolean("copy_language_finish", true).apply();
    }

    public static void setLanguageUpdate(String languageUpdate) {
        PrefsHolder.getPrefs(getInstance()).edit().putString("language_update", languageUpdate).apply();
    }

    public static boolean isCopyLanguageFinished() {
        return PrefsHolder.getPrefs(getInstance()).getBoolean("copy_language_finish", false);
    }

    public static String getLanguageType() {
        return PrefsHolder.getPrefs(getInstance()).getString("language_type", "");
    }

    public static void setLanguageType(String languageType) {
        PrefsHolder.getPrefs(getInstance()).edit().putString("language_type", languageType).apply();
    }

    public static String getDefaultLanguageType() {
        // Reads the same key as getLanguageType but falls back to zh_CN rather than an empty
        // string.
        return PrefsHolder.getPrefs(getInstance()).getString("language_type", "zh_CN");
    }

    static class PrefsHolder {
        private SharedPreferences prefs;

        public PrefsHolder(Context context) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.prefs = context.getSharedPreferences("language", 0);
        }

        static SharedPreferences getPrefs(PrefsHolder prefsHolder) {
            return prefsHolder.prefs;
        }
    }
}
