package app.lang2;

import com.yx.basic.common.Global;

/**
 * Stateless holder; getLanguageType reads Global on every call and caches nothing.
 */
public final class AppLanguage {

    private AppLanguage() {}

    /**
     * Returns 3 when the app language type is 3, otherwise 1.
     */
    public static final int getLanguageType() {
        if (Global.getAppLangType() == 3) {
            return 3;
        } else {
            return 1;
        }
    }

    public final static AppLanguage INSTANCE = new AppLanguage();
}
