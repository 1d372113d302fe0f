package com.fentalor.stock.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * The app's dialog. Either a custom layout (layout/setLayout) whose views the caller finds, or the
 * standard message layout: icon, title, message, extra content, hint, check box, list and
 * confirm/cancel buttons, each shown only when set.
 */
public class YXDialog extends Dialog {

    /** How the content text is laid out: plain text or HTML. */
    public enum ContentMode {
        TEXT, HTML
    }

    private final Builder builder;
    /** The builder this dialog was made from; its cancelable setting also applies to the shown dialog. */
    public final Builder mBuilder;

    public YXDialog(Builder builder) {
        super(builder.activity, R.style.YXDialogStyle);
        this.builder = builder;
        this.mBuilder = builder;
        builder.dialog = this;
        setContentView(builder.layoutId != 0 ? builder.layoutId : R.layout.dialog_yx_common);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside != null ? builder.canceledOnTouchOutside : builder.cancelable);
        if (builder.layoutId == 0) {
            bindStandard();
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = builder.width != 0 ? builder.width : UIUtil.dip2px(300);
            int screenHeight = UIUtil.getWindowScreenHeight(builder.activity);
            if (builder.heightRatio > 0) {
                lp.height = (int) (screenHeight * builder.heightRatio);
            }
            if (builder.verticalOffsetRatio > 0) {
                lp.y = (int) (screenHeight * builder.verticalOffsetRatio);
            }
            window.setAttributes(lp);
            window.setGravity(builder.gravity);
        }
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public CheckBox getCheckBox() {
        return findViewById(R.id.dialog_check_box);
    }

    private void bindStandard() {
        ImageView icon = findViewById(R.id.dialog_icon);
        icon.setVisibility(builder.icon != 0 ? View.VISIBLE : View.GONE);
        if (builder.icon != 0) {
            icon.setImageResource(builder.icon);
        }
        setText(R.id.tv_title, builder.title);
        TextView message = findViewById(R.id.tv_content);
        CharSequence content = builder.message != null ? builder.message : builder.content;
        if (content != null && builder.formatContent && builder.contentMode == ContentMode.HTML) {
            content = Html.fromHtml(content.toString());
        }
        setText(R.id.tv_content, content);
        message.setGravity(builder.messageGravity);
        if (builder.contentStyle != 0) {
            message.setTextColor(getContext().getResources().getColor(builder.contentStyle));
        }
        setText(R.id.dialog_extra_content, builder.extraContent);
        setText(R.id.dialog_hint, builder.hint);
        CheckBox checkBox = getCheckBox();
        checkBox.setVisibility(builder.showCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setText(builder.checkBoxText);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setVisibility(builder.adapter != null ? View.VISIBLE : View.GONE);
        if (builder.adapter != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(builder.adapter);
        }
        bindButton(R.id.dialog_confirm, builder.confirmText, builder.onConfirm);
        bindButton(R.id.dialog_cancel, builder.cancelText, builder.onCancel);
    }

    /** The message text of the standard layout. */
    public TextView getContent() {
        return findViewById(R.id.tv_content);
    }

    public RecyclerView getRecyclerView() {
        return findViewById(R.id.dialog_recycler_view);
    }

    private void setText(int id, CharSequence text) {
        TextView tv = findViewById(id);
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindButton(int id, CharSequence text, Runnable action) {
        setText(id, text);
        findViewById(id).setOnClickListener(v -> {
            dismiss();
            if (action != null) {
                action.run();
            }
        });
    }

    public static class Builder {
        final Activity activity;
        YXDialog dialog;
        int layoutId;
        CharSequence title;
        CharSequence message;
        String content;
        String extraContent;
        String hint;
        boolean formatContent;
        int contentStyle;
        ContentMode contentMode = ContentMode.TEXT;
        CharSequence confirmText;
        CharSequence cancelText;
        Runnable onConfirm;
        Runnable onCancel;
        int icon;
        boolean cancelable = true;
        Boolean canceledOnTouchOutside;
        int messageGravity = Gravity.CENTER;
        int gravity = Gravity.CENTER;
        boolean showCheckBox;
        String checkBoxText;
        RecyclerView.Adapter adapter;
        int width;
        float heightRatio;
        float verticalOffsetRatio;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder layout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setLayout(int layoutId) {
            return layout(layoutId);
        }

        public Builder setCustomLayout(int layoutId) {
            return layout(layoutId);
        }

        public Builder setContentLayout(int layoutId) {
            return layout(layoutId);
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return title(title);
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            return message(message);
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder extraContent(String extraContent) {
            this.extraContent = extraContent;
            return this;
        }

        public Builder hint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder formatContent(boolean formatContent) {
            this.formatContent = formatContent;
            return this;
        }

        /** Colour resource for the content text; 0 keeps the default. */
        public Builder contentStyle(int colorRes) {
            this.contentStyle = colorRes;
            return this;
        }

        public Builder contentMode(ContentMode contentMode) {
            if (contentMode != null) {
                this.contentMode = contentMode;
            }
            return this;
        }

        public Builder confirmText(CharSequence text) {
            this.confirmText = text;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            return confirmText(text);
        }

        public Builder setPositiveButton(CharSequence text) {
            return confirmText(text);
        }

        public Builder cancelText(CharSequence text) {
            this.cancelText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            return cancelText(text);
        }

        public Builder setNegativeButton(CharSequence text) {
            return cancelText(text);
        }

        public Builder onConfirm(Runnable action) {
            this.onConfirm = action;
            return this;
        }

        public Builder setPositiveListener(Runnable action) {
            return onConfirm(action);
        }

        public Builder setOnPositiveClickListener(Runnable action) {
            return onConfirm(action);
        }

        public Builder onCancel(Runnable action) {
            this.onCancel = action;
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside != null ? canceledOnTouchOutside : cancelable);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return cancelable(cancelable);
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder messageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            return messageGravity(gravity);
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setGravity(int gravity) {
            return gravity(gravity);
        }

        public Builder showCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public Builder checkBoxText(String text) {
            this.checkBoxText = text;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /** Height as a share of the screen height; 0 wraps the content. */
        public Builder heightRatio(float ratio) {
            this.heightRatio = ratio;
            return this;
        }

        /** Offset from the gravity edge as a share of the screen height. */
        public Builder setVerticalOffsetRatio(float ratio) {
            this.verticalOffsetRatio = ratio;
            return this;
        }

        public YXDialog create() {
            return new YXDialog(this);
        }

        public YXDialog build() {
            return create();
        }

        public YXDialog show() {
            YXDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
