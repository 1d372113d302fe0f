package stallitem;

import androidx.annotation.StringRes;

/** A row of the order book that only shows a guide text. */
public class GuideItem {
    @StringRes
    private final int textRes;

    public GuideItem(@StringRes int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
