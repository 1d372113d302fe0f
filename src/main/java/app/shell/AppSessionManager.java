/*
 * Keeps app-wide session side effects in step with bus events. At construction it subscribes to
 * user, lifecycle, language, network and push events, and each handler drives the quote TCP
 * server, the message badges or user data. Lifecycle handling shares a main-looper handler with
 * login handling, so a delayed stop scheduled when the app goes to background can be cancelled by
 * a later login, and is otherwise re-checked when it runs. All subscriptions live in one
 * CompositeDisposable until destroy disposes them.
 */
package app.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.fcm.MessageBadgeManager;
import com.fentalor.stock.utils.PendingPairBuffer;
import com.fentalor.stock.utils.UserUtil;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.base.feature.Destroyable;
import com.yx.basic.bean.AppLifecycleStatusEvent;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.common.RxBus;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.conduct.packet.PushMessageInPacket;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class AppSessionManager implements Destroyable {

    /**
     * Main-looper handler that holds the delayed stop task; login handling removes the task from
     * this same queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Separates the first foreground event from later returns, so the public IP lookup is skipped
     * at launch.
     */
    private boolean firstForeground = true;
    private CompositeDisposable disposables = new CompositeDisposable();

    public AppSessionManager() {
        RxBus rxBus = SingleManager.getRxBus();
        // Field initializers, including stopServerTask, run before this constructor body, so the
        // task exists before any event can schedule it. Only push packets are moved to the main
        // thread; the other handlers run on whatever thread the bus emits on.
        disposables.add(rxBus.toObservable(UserManager.UserChangeEvent.class).subscribe(this::onUserChanged));
        disposables.add(rxBus.toObservable(AppLifecycleStatusEvent.class).subscribe(this::onAppLifecycleChanged));
        disposables.add(rxBus.toObservable(LanguageChangeEvent.class).subscribe(AppSessionManager::onLanguageChanged));
        disposables.add(rxBus.toObservable(NetStateChangedEvent.class).subscribe(AppSessionManager::onNetStateChanged));
        disposables.add(rxBus.toObservable(PushMessageInPacket.class).observeOn(AndroidSchedulers.mainThread()).subscribe(AppSessionManager::onPushMessage));
    }

    private void onAppLifecycleChanged(AppLifecycleStatusEvent event) {
        if (BaseApplication.isAppInForeground()) {
            QuoteModelHelper.reStartTcpServer();
            if (!firstForeground) {
                UserUtil.queryPublicIp();
            } else {
                firstForeground = false;
            }
        } else {
            final PendingPairBuffer pendingPairBuffer = SingleManager.getSingle(PendingPairBuffer.class);
            if (pendingPairBuffer != null) {
                pendingPairBuffer.clear();
            }
            // Stops after 30000 ms (30 s) rather than at once. If the app returns to the
            // foreground meanwhile, stopServerIfBackground sees that and leaves the server
            // running.
            handler.postDelayed(stopServerTask, 30000L);
        }
    }

    private static void onNetStateChanged(NetStateChangedEvent event) {
        Context context = BaseApplication.get();
        if (NetUtil.isNetWorkConnected(context)) {
            QuoteModelHelper.reStartTcpServer();
        }
    }

    private static void onLanguageChanged(LanguageChangeEvent event) {
        MessageBadgeManager.getInstance().refresh();
        // Stops the server, then restarts it 1000 ms later on a background thread, so it
        // reconnects after the language switch.
        QuoteModelHelper.stopTcpServer();
        SingleManager.getHandlerTools().postDelayToBg(AppSessionManager::restartTcpServer, 1000L);
        GlobalSettingManager.get().loadCustomerInfo();
    }

    private static void restartTcpServer() {
        QuoteModelHelper.reStartTcpServer();
    }

    private void onUserChanged(UserManager.UserChangeEvent event) {
        final boolean isLogin = event.isLoginEvent();
        // Logout and other non-login events change nothing here.
        if (!isLogin) {
            return;
        }
        final UserInfo info = event.getUserInfo();
        QuoteModelHelper.userInfoUpdate();
        MessageBadgeManager.getInstance().refresh();
        MessageBadgeManager.getInstance().requestUpdate();
        // A login cancels any pending background stop posted by onAppLifecycleChanged.
        handler.removeCallbacks(stopServerTask);
        if (info.isLogin()) {
            // A strategy choice saved before login is merged into the account under the stored uid
            // once. The flag is then cleared, so later logins skip the merge.
            if (SharedPrefsUtils.getTools().getBoolean("have_select_strategy", false)) {
                String userId = String.valueOf(SharedPrefsUtils.getTools().getLong("key_user_x_uid"));
                UserUtil.mergeSubscribeStrategy(userId);
                SharedPrefsUtils.getTools().saveBoolean("have_select_strategy", false);
            }
        }
    }

    private static void onPushMessage(PushMessageInPacket pushMessageInPacket) {
        MessageBadgeManager.getInstance().onPushMessage(pushMessageInPacket);
    }

    private static void stopServerIfBackground() {
        // Re-checked when the delayed task fires, because the app may have returned to the
        // foreground during the delay.
        if (BaseApplication.isAppInForeground()) {
            return;
        }
        QuoteModelHelper.stopTcpServer();
    }

    private Runnable stopServerTask = AppSessionManager::stopServerIfBackground;

    @Override
    public void destroy() {
        // The null check makes a second destroy call a no-op once the field has been cleared.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }
}
