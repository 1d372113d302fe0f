package share;

import android.app.Activity;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A share sheet: rows of share targets (row 1 above row 2) that report the picked target to a
 * listener. Built with {@link ShareSheetBuilder}; shown inline through a controller or as a
 * bottom dialog.
 */
public final class ShareSheet {
    public static final String TYPE_SAVE_PHOTO = "save photo";
    public static final String TYPE_COPY_LINK = "copy link";
    public static final String TYPE_MORE = "more";

    private final ShareSheetBuilder builder;

    private ShareSheet(ShareSheetBuilder builder) {
        this.builder = builder;
    }

    public ShareSheetController createController() {
        return new ShareSheetController(builder.activity, builder.rows, builder.columnWeight, builder.listener);
    }

    /** A bottom dialog holding the sheet; fullAlpha leaves the screen behind it undimmed. */
    public BottomShareDialog createDialog(boolean fullAlpha) {
        BottomShareDialog dialog = new BottomShareDialog(builder.activity, fullAlpha);
        dialog.bindContent(createController());
        return dialog;
    }

    public static final class ShareSheetBuilder {
        private final Activity activity;
        private final List<List<ShareItem>> rows = new ArrayList<>();
        private float columnWeight;
        private ShareActionListener listener;

        /** columns: how many targets fit across the screen. */
        public ShareSheetBuilder(Activity activity, int columns) {
            this.activity = activity;
            this.columnWeight = columns;
        }

        public ShareSheetBuilder addSavePhotoTarget(int row) {
            return add(row, new ShareItem(TYPE_SAVE_PHOTO, activity.getString(R.string.share_target_save_photo), R.drawable.share_target_save_photo));
        }

        public ShareSheetBuilder addCopyLinkTarget(int row) {
            return add(row, new ShareItem(TYPE_COPY_LINK, activity.getString(R.string.share_target_copy_link), R.drawable.share_target_copy_link));
        }

        public ShareSheetBuilder addMoreTarget(int row) {
            return add(row, new ShareItem(TYPE_MORE, activity.getString(R.string.share_target_more), R.drawable.share_target_more));
        }

        /** How many targets fit across the screen; a fraction shows part of the next one. */
        public ShareSheetBuilder setColumnWeight(float columnWeight) {
            this.columnWeight = columnWeight;
            return this;
        }

        public ShareSheetBuilder setListener(ShareActionListener listener) {
            this.listener = listener;
            return this;
        }

        public ShareSheet build() {
            return new ShareSheet(this);
        }

        private ShareSheetBuilder add(int row, ShareItem item) {
            while (rows.size() < Math.max(row, 1)) {
                rows.add(new ArrayList<>());
            }
            rows.get(Math.max(row, 1) - 1).add(item);
            return this;
        }
    }
}
