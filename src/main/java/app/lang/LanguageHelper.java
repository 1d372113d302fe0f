package app.lang;

import cache.CacheManager;

public abstract class LanguageHelper extends TranslatableBase {

    // keyString has the form "first|second"; anything else yields no translation
    protected String translate(String keyString, String childKey, String... args) {
        if (keyString == null) {
            return null;
        }
        // split takes a regex, hence the escaped bar. "a|b|c" uses only a and b, while "a|" gives
        // one element because trailing empty parts are dropped, so it returns null.
        String[] keys = keyString.split("\\|");
        if (keys.length > 1) {
            return CacheManager.getInstance().getText(childKey, keys[0], keys[1], args);
        }
        return null;
    }


}
