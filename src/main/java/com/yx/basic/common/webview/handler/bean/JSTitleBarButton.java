package com.yx.basic.common.webview.handler.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.Utils;

/**
 * A title bar button a page asks for: type "icon" (named icon), "text", "custom_icon" (Base64
 * picture) or "hide"; position 1 is the inner right slot; clickCallback is the page's function
 * to call on a click.
 */
public class JSTitleBarButton {

    private String type;
    private String icon;
    private String text;
    private String customIcon;
    private int position;
    private String clickCallback;

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    public String getClickCallback() {
        return clickCallback;
    }

    /** The custom icon as a drawable, or null when it is missing or no picture. */
    public Drawable getCustomIconDrawable() {
        Bitmap bitmap = Utils.base64ToBitmap(customIcon);
        return bitmap == null ? null : new BitmapDrawable(BaseApplication.get().getResources(), bitmap);
    }

    /** Whether the button has a type and what that type needs. */
    public boolean isValid() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        switch (type) {
            case "icon":
                return !TextUtils.isEmpty(icon);
            case "text":
                return !TextUtils.isEmpty(text);
            case "custom_icon":
                return !TextUtils.isEmpty(customIcon);
            default:
                return true;
        }
    }
}
