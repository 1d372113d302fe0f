/*
 * Covers content while trading is locked and unlocks it by biometrics or by trade password. Taps
 * on the biometric area, the confirm label or a completed password grid lead to unlockByBiometric
 * or unlockByPassword. On success either path calls unlocked, which marks the trade unlocked in
 * SecureManager, clears the grids, hides the view and runs onSuccess. Subclasses implement refresh
 * to choose which parts are shown. Requests are held in disposables, which are cleared when the
 * view leaves the window, so a later reply is then dropped.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.databinding.LayoutTradeLockBinding;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;

import feature.FeatureSwitch;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * A cover over the trading pages while the trading account is locked: unlocks by biometrics or by
 * the trade password, then hides itself and runs onSuccess.
 */
public abstract class TradeLockLayout extends FrameLayout {
    protected final LayoutTradeLockBinding binding;
    /** Emits when the user asks to verify but no password field is shown (2FA without a trade password). */
    protected ObservableEmitter<Boolean> verifyClickEmitter;
    private final UserLoader userLoader = new UserLoader();
    private Runnable onSuccess;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public TradeLockLayout(Context context) {
        this(context, null);
    }

    public TradeLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutTradeLockBinding.inflate(LayoutInflater.from(context), this);
        // tvBioUnlock goes back toward biometrics by letting refresh rebuild the view with the
        // keyboard requested, while tvVerifyByPassword swaps the biometric part for the password
        // part.
        binding.layoutBiometric.setOnClickListener(v -> unlockByBiometric());
        binding.tvBioUnlock.setOnClickListener(v -> refresh(true));
        binding.tvVerifyByPassword.setOnClickListener(v -> {
            binding.layoutBiometric.setVisibility(GONE);
            binding.tvVerifyByPassword.setVisibility(GONE);
            binding.layoutTradePasswordLogin.setVisibility(VISIBLE);
            binding.tvBioUnlock.setVisibility(VISIBLE);
        });
        // Both password grids share one listener, so completing either one sends its password for
        // verification only, with errors shown.
        GridPasswordView.OnPasswordChangedListener finished = new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onFinished(String password) {
                unlockByPassword(RsaUtil.encrypt(password), false, true);
            }
        };
        binding.etPassword.setOnPasswordChangedListener(finished);
        binding.etPassword2fa.setOnPasswordChangedListener(finished);
        binding.tvTradeLoginConfirm.setOnClickListener(v -> {
            // Reads whichever grid is visible: etPassword if shown, otherwise etPassword2fa. A
            // non-empty password is verified, and an empty one emits on verifyClickEmitter, which
            // falls back to biometrics.
            String password = binding.etPassword.getVisibility() == VISIBLE
                    ? binding.etPassword.getPassword() : binding.etPassword2fa.getPassword();
            if (password != null && !password.isEmpty()) {
                unlockByPassword(RsaUtil.encrypt(password), false, true);
            } else if (verifyClickEmitter != null) {
                verifyClickEmitter.onNext(true);
            }
        });
        // Observable.create runs its body on subscription, so verifyClickEmitter is set before the
        // constructor returns and each emission starts a biometric unlock.
        Observable.<Boolean>create(emitter -> verifyClickEmitter = emitter)
                .subscribe(verify -> unlockByBiometric());
    }

    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing rather than disposing keeps the container usable if the view is attached again.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /** Shows the lock as the lock state now requires; showKeyboard also opens the unlock input. */
    public abstract void refresh(boolean showKeyboard);

    /** A biometric unlock failed with the prompt's error code. */
    protected void onBiometricUnlockFail(int code) {
        // By default a failure redraws the lock without opening the keyboard.
        refresh(false);
    }

    protected boolean isAccountBiometricLockWithUser() {
        return SecureManager.INSTANCE.isAccountBiometricLockEnabled();
    }

    protected void clearTradePassword() {
        binding.etPassword.clearPassword();
        binding.etPassword2fa.clearPassword();
    }

    /**
     * Unlocks with the RSA-encrypted trade password: signArgs logs the trading session in (a new
     * trade token), otherwise the password is only verified. showError shows a failure's message.
     */
    protected void unlockByPassword(String encryptPassword, boolean signArgs, boolean showError) {
        // signArgs picks a trade login, using the 2FA variant when the SETTING_2FA feature is on.
        // Otherwise the password is only checked.
        Observable<? extends com.yx.basic.model.http.engine.base.BaseResponse<?>> request = signArgs
                ? (FeatureSwitch.isEnabled(Feature.SETTING_2FA) ? userLoader.tradeLogin2FA(encryptPassword) : userLoader.tradeLogin(encryptPassword))
                : userLoader.verifyTradePassword(encryptPassword);
        // Replies are handled on the main thread because they touch views. A failed reply and an
        // error both clear the grids so the user can type again.
        disposables.add(request.observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.isSuccess()) {
                unlocked();
            } else {
                clearTradePassword();
                if (showError) {
                    Tip.showToast(response.getMsg(), false);
                }
            }
        }, error -> {
            clearTradePassword();
            if (showError) {
                Tip.showToast(error.getMessage(), false);
            }
        }));
    }

    private void unlockByBiometric() {
        // The biometric prompt needs a FragmentActivity, so with any other context the tap does
        // nothing.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        // The lambdas return Unit because SecureManager takes Kotlin functions. Success unlocks,
        // and failure passes its code to onBiometricUnlockFail.
        SecureManager.INSTANCE.authenticateIfAvailable((FragmentActivity) getContext(), 4, 1, () -> {
            unlocked();
            return kotlin.Unit.INSTANCE;
        }, (code, message) -> {
            onBiometricUnlockFail(code);
            return kotlin.Unit.INSTANCE;
        });
    }

    private void unlocked() {
        // The lock state is marked before onSuccess runs, so the callback sees the account
        // unlocked.
        SecureManager.INSTANCE.markTradeUnlocked();
        clearTradePassword();
        setVisibility(GONE);
        if (onSuccess != null) {
            onSuccess.run();
        }
    }
}
