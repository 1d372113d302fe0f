package message;

import com.yx.basic.common.SharedPrefsTools;

/**
 * When the user last read each kind of message. A kind is named by the key prefix of its
 * messages ("msg_ipo_", "msg_ecm_"); a page marks its kind read when it is opened, per user.
 */
public final class MessageReadManager {
    private static volatile MessageReadManager instance;

    private final SharedPrefsTools prefs = new SharedPrefsTools("message_read");

    private MessageReadManager() {
    }

    public static MessageReadManager getInstance() {
        if (instance == null) {
            synchronized (MessageReadManager.class) {
                if (instance == null) {
                    instance = new MessageReadManager();
                }
            }
        }
        return instance;
    }

    public void markRead(String prefix) {
        prefs.saveLong(SharedPrefsTools.buildUserKey(prefix + "read_time"), System.currentTimeMillis());
    }

    /** When the kind was last marked read, 0 if never. */
    public long getReadTime(String prefix) {
        return prefs.getLong(SharedPrefsTools.buildUserKey(prefix + "read_time"), 0L);
    }
}
