/*
 * Shows translated text and hint on a TextView, using keys of the form handled by
 * LanguageHelper.translate. Each key is stored in a view tag before translation, so refresh can
 * read the tags back and apply them again. The view shows the raw key whenever no translation is
 * found.
 */
package app.lang;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yxzq.support.app.R;

public class TextViewLanguageHelper extends LanguageHelper {
    private TextView textView;

    public TextViewLanguageHelper(TextView textView) {
        this.textView = textView;
    }

    public static TextViewLanguageHelper create(TextView textView) {
        return new TextViewLanguageHelper(textView);
    }

    private void applyText(String keyString, String... args) {
        applyTextOrHint(keyString, null, true, args);
    }

    /**
     * isText chooses between the text tag with setText and the hint tag with setHint; a null key
     * leaves both the view and its tags unchanged.
     */
    private void applyTextOrHint(String keyString, String childKey, boolean isText, String... args) {
        if (keyString == null) {
            return;
        }
        if (isText) {
            textView.setTag(R.id.language_view_text, keyString);
        } else {
            textView.setTag(R.id.language_view_hint, keyString);
        }
        // For example, key "menu|save" looks up childKey with parts "menu" and "save". A key with
        // no bar, or a lookup that returns null, shows "menu|save" itself.
        String value = translate(keyString, childKey, args);
        if (isText) {
            textView.setText(value != null ? value : keyString);
        } else {
            textView.setHint(value != null ? value : keyString);
        }
    }

    public void setHintKey(String keyString, String childKey, String... args) {
        applyTextOrHint(keyString, childKey, false, args);
    }

    /**
     * Reads android:text and android:hint from the layout and treats their values as keys; the
     * recycle in finally runs even when a read throws.
     */
    public void readStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.LgeTextHelper, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.LgeTextHelper_android_text)) {
                setText(a.getText(a.getIndex(R.styleable.LgeTextHelper_android_text)).toString());
            }
            if (a.hasValue(R.styleable.LgeTextHelper_android_hint)) {
                setHint(a.getString(R.styleable.LgeTextHelper_android_hint));
            }
        } finally {
            a.recycle();
        }
    }

    public void setTextKey(String keyString, String childKey, String... args) {
        applyTextOrHint(keyString, childKey, true, args);
    }

    public void setHint(String keyString) {
        applyTextOrHint(keyString, null, false);
    }

    public void setText(String keyString) {
        applyText(keyString);
    }

    /**
     * Reapplies the stored keys through setText and setHint, which pass no childKey or args, so
     * values given earlier to setTextKey or setHintKey are not reused.
     */
    public void refresh() {
        if (textView.getTag(R.id.language_view_text) != null) {
            setText(textView.getTag(R.id.language_view_text).toString());
        }
        if (textView.getTag(R.id.language_view_hint) != null) {
            setHint(textView.getTag(R.id.language_view_hint).toString());
        }
    }
}
