/*
 * Shows a translated title and subtitle on an AppCompat Toolbar, using the same key form and
 * raw-key fallback as LanguageHelper.translate. The title key is kept in the language_view_text
 * tag and the subtitle key in language_view_hint. refresh reads both tags back to reapply them.
 */
package app.lang;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.yxzq.support.app.R;

public class ToolbarLanguageHelper extends LanguageHelper {
    private Toolbar toolbar;

    public ToolbarLanguageHelper(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public static ToolbarLanguageHelper create(Toolbar toolbar) {
        return new ToolbarLanguageHelper(toolbar);
    }

    /**
     * isTitle selects title or subtitle. The tag is written before translating, so refresh finds
     * the key even when no translation exists. A null key returns with nothing changed.
     */
    private void applyText(String keyString, String childKey, boolean isTitle, String... args) {
        if (keyString == null) {
            return;
        }
        if (isTitle) {
            toolbar.setTag(R.id.language_view_text, keyString);
        } else {
            toolbar.setTag(R.id.language_view_hint, keyString);
        }
        String value = translate(keyString, childKey, args);
        if (isTitle) {
            toolbar.setTitle(value != null ? value : keyString);
        } else {
            toolbar.setSubtitle(value != null ? value : keyString);
        }
    }

    private void applyTitle(String keyString, String... args) {
        applyText(keyString, null, true, args);
    }

    public void setSubtitleKey(String keyString, String childKey, String... args) {
        applyText(keyString, childKey, false, args);
    }

    /**
     * Reads android:title and android:subtitle from the layout as keys; the TypedArray is recycled
     * in finally even if a read fails.
     */
    public void readStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = toolbar.getContext().obtainStyledAttributes(attrs, R.styleable.LgeToolHelper, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.LgeToolHelper_android_title)) {
                setTitle(a.getString(R.styleable.LgeToolHelper_android_title));
            }
            if (a.hasValue(R.styleable.LgeToolHelper_android_subtitle)) {
                setSubtitle(a.getString(R.styleable.LgeToolHelper_android_subtitle));
            }
        } finally {
            a.recycle();
        }
    }

    public void setTitleKey(String keyString, String childKey, String... args) {
        applyText(keyString, childKey, true, args);
    }

    public void setSubtitle(String keyString) {
        applyText(keyString, null, false);
    }

    public void setTitle(String keyString) {
        applyTitle(keyString);
    }

    /**
     * Reapplies the title first, then the subtitle, with no childKey or args, so those given to
     * setTitleKey or setSubtitleKey are dropped on refresh.
     */
    public void refresh() {
        if (toolbar.getTag(R.id.language_view_text) != null) {
            setTitle(toolbar.getTag(R.id.language_view_text).toString());
        }
        if (toolbar.getTag(R.id.language_view_hint) != null) {
            setSubtitle(toolbar.getTag(R.id.language_view_hint).toString());
        }
    }
}
