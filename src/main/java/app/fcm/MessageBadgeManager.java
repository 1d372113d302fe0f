/*
 * Keeps an unread count and a push token in preferences and draws a red oval badge on attached
 * views. attach records each view's offset in a weak map and adds a layout listener, so show
 * recomputes the dot's bounds whenever the view lays out. show adds, moves or removes the dot in
 * the view's overlay depending on login state and the count. Count changes pass through setUnread,
 * which clamps, saves and redraws every attached view. Token changes are saved and uploaded for
 * the logged-in account.
 */
package app.fcm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.fentalor.stock.module.push.api.PushLoader;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.packet.PushMessageInPacket;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The unread-message badge on the message icons of the title bars, and the push token. A view is
 * attached with the badge's offset (dp) from its top-right corner; the red dot is drawn in the
 * view's overlay while there are unread messages.
 */
public final class MessageBadgeManager {

    private static final String TAG = "MessageBadgeManager";
    private static final String KEY_UNREAD = "unread_count";
    private static final String KEY_TOKEN = "fcm_token";
    private static final int DOT_DP = 8;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile MessageBadgeManager instance;

    /**
     * Weak keys let a view dropped without detach be collected; dots uses the same view keys.
     */
    private final Map<View, int[]> views = new WeakHashMap<>();
    private final Map<View, GradientDrawable> dots = new WeakHashMap<>();
    private SharedPrefsTools prefs;
    /**
     * -1 means not yet loaded; unread() reads preferences once and then returns the cached value.
     */
    private int unreadCount = -1;
    private String token;

    public static MessageBadgeManager getInstance() {
        if (instance == null) {
            synchronized (MessageBadgeManager.class) {
                if (instance == null) {
                    instance = new MessageBadgeManager();
                }
            }
        }
        return instance;
    }

    private SharedPrefsTools prefs() {
        if (prefs == null) {
            prefs = new SharedPrefsTools("message_badge");
        }
        return prefs;
    }

    private int unread() {
        if (unreadCount < 0) {
            unreadCount = prefs().getInteger(SharedPrefsTools.buildUserKey(KEY_UNREAD), 0);
        }
        return unreadCount;
    }

    private void setUnread(int count) {
        // A negative count is stored as 0; it is saved before refresh, so a later cache reset
        // reloads the same number.
        unreadCount = Math.max(0, count);
        prefs().saveInteger(SharedPrefsTools.buildUserKey(KEY_UNREAD), unreadCount);
        refresh();
    }

    public void attach(View view, int offsetXDp, int offsetYDp) {
        if (view == null) {
            return;
        }
        views.put(view, new int[]{offsetXDp, offsetYDp});
        // One shared listener instance lets detach remove it by identity.
        view.addOnLayoutChangeListener(layoutListener);
        // Before the first layout the width is 0, so the dot sits left of the view until the
        // layout listener calls show again.
        show(view);
    }

    public void attachBadge(View view, int offsetXDp, int offsetYDp) {
        attach(view, offsetXDp, offsetYDp);
    }

    public void bindBadge(View view, int offsetXDp, int offsetYDp) {
        attach(view, offsetXDp, offsetYDp);
    }

    public void register(View view, int offsetXDp, int offsetYDp) {
        attach(view, offsetXDp, offsetYDp);
    }

    public void bindBadge(View view) {
        attach(view, 0, 0);
    }

    public void bindView(View view) {
        attach(view, 0, 0);
    }

    public void bindBadgeView(View view) {
        attach(view, 0, 0);
    }

    public void register(View view) {
        attach(view, 0, 0);
    }

    public void detach(View view) {
        if (view == null) {
            return;
        }
        view.removeOnLayoutChangeListener(layoutListener);
        GradientDrawable dot = dots.remove(view);
        if (dot != null) {
            view.getOverlay().remove(dot);
        }
        views.remove(view);
    }

    public void detachBadge(View view) {
        detach(view);
    }

    public void unbindBadge(View view) {
        detach(view);
    }

    public void unbindBadgeView(View view) {
        detach(view);
    }

    public void unbindView(View view) {
        detach(view);
    }

    public void unregister(View view) {
        detach(view);
    }

    private final View.OnLayoutChangeListener layoutListener =
            (v, l, t, r, b, ol, ot, or, ob) -> show(v);

    private void show(View view) {
        // A view detached before a posted refresh runs has no offset and is skipped.
        int[] offset = views.get(view);
        if (offset == null) {
            return;
        }
        GradientDrawable dot = dots.get(view);
        // The dot stays hidden for a logged-out user even when a count is stored.
        boolean visible = SingleManager.getUserInfo().isLogin() && unread() > 0;
        if (!visible) {
            if (dot != null) {
                view.getOverlay().remove(dot);
                dots.remove(view);
            }
            return;
        }
        if (dot == null) {
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            dots.put(view, dot);
            view.getOverlay().add(dot);
        }
        int size = UIUtil.dip2px(DOT_DP);
        // Offsets run inward from the right edge and down from the top. If dip2px doubles its
        // input, a 100 px wide view with offset (4, 4) and an 8 dp dot gets bounds (76, 8, 92,
        // 24).
        int right = view.getWidth() - UIUtil.dip2px(offset[0]);
        int top = UIUtil.dip2px(offset[1]);
        dot.setBounds(right - size, top, right, top + size);
        view.invalidate();
    }

    /** Redraws every attached badge. */
    public void refresh() {
        SingleManager.getHandlerTools().postToUi(() -> {
            // show calls views.get, which lets WeakHashMap purge cleared entries, so the loop
            // walks a copy of the keys.
            for (View view : views.keySet().toArray(new View[0])) {
                show(view);
            }
        });
    }

    /** Takes the user's unread state after a login change: a logged-out user has none. */
    public void requestUpdate() {
        unreadCount = -1;
        if (!SingleManager.getUserInfo().isLogin()) {
            // A logged-in user's count is reloaded from preferences on the next read; a logged-out
            // user gets 0 without touching the stored value.
            unreadCount = 0;
        }
        refresh();
        uploadToken();
    }

    public void clearBadge() {
        setUnread(0);
    }

    public void markAllRead() {
        setUnread(0);
    }

    public void markAllUnread() {
        // Keeps a larger count and raises 0 to 1; for example 5 stays 5.
        setUnread(Math.max(1, unread()));
    }

    /** A message pushed over the quote connection counts as one more unread message. */
    public void onPushMessage(PushMessageInPacket packet) {
        if (packet == null || TextUtils.isEmpty(packet.getContent())) {
            return;
        }
        // A push with no content is ignored.
        setUnread(unread() + 1);
    }

    /** On a normal launch the notifications shown by the system (and the launcher's count) are cleared. */
    public void handleBadge(Context context) {
        try {
            NotificationManagerCompat.from(context).cancelAll();
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    public String getToken() {
        if (token == null) {
            token = prefs().getString(KEY_TOKEN, "");
        }
        return token;
    }

    /** The push token and unread count, for the debug screen. */
    public String getPushInfo() {
        return "token=" + getToken() + ", unread=" + unread();
    }

    /** The Authorization header of the push registration calls: the user's login token. */
    public String getAuthorization() {
        UserInfo user = SingleManager.getUserInfo();
        String userToken = user.getToken();
        return TextUtils.isEmpty(userToken) ? "" : "Bearer " + userToken;
    }

    public void updateToken(String newToken) {
        // A null token is stored as empty, so getToken keeps the cached value instead of reading
        // preferences again.
        token = newToken == null ? "" : newToken;
        prefs().saveString(KEY_TOKEN, token);
        uploadToken();
    }

    /** Registers the token for the logged-in user's trade account. */
    private void uploadToken() {
        UserInfo user = SingleManager.getUserInfo();
        // Runs after both login changes and token changes, so whichever of the two comes last
        // performs the registration.
        if (!user.isLogin() || TextUtils.isEmpty(getToken())) {
            return;
        }
        // A failed registration is only logged.
        new PushLoader().setFcmToken(user.getFundAccount(), getToken())
                .subscribe(r -> YXLog.i(TAG, "token registered"), e -> YXLog.e(TAG, e));
    }
}
