/*
 * Static helpers that build and show the app's toasts, loading indicators and dialogs, mostly on
 * YXDialog and a few on MaterialDialog. Many public dialog methods return null when the activity
 * is null or finishing; otherwise they build a dialog, wire its views to small private handlers
 * and the caller's callbacks, show it and return it. Every toast ends in ToastHelper, and is
 * posted to the UI thread when it is requested from another thread. The account switch, invite
 * code and grey market risk dialogs also send requests through UserLoader and update the shared
 * SingleManager user info before calling back.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.ItemInfo;
import com.fentalor.stock.bean.NamePair;
import com.fentalor.stock.module.config.dialog.DomainSwitchBottomDialog;
import com.fentalor.stock.module.user.OnlineServiceActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.ConfigRepository;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.SecurityUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.tencent.captcha.sdk.RetCode;
import com.tencent.captcha.sdk.TencentCaptcha;
import com.tencent.captcha.sdk.TencentCaptchaCallback;
import com.tencent.captcha.sdk.TencentCaptchaConfig;
import com.tencent.captcha.sdk.TencentCaptchaParam;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import feature.FeatureSwitch;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import settings.QuickOrderSettings;
import toast.ToastHelper;
import kotlin.Unit;
import binding.ViewClicks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to show all toast Or tip, dialog, loading, and so on
 */
public abstract class Tip {

  /**
   * Simulates a tap on view so that its own click listener runs; clickedView is not used.
   * showCancelOrderDialog relies on this so that tapping the text toggles the check mark exactly
   * as tapping the mark does.
   */
  private static void clickView(View view, View clickedView){
    view.performClick();
  }

  /**
   * Shows a plain MaterialDialog list in the shared app colors, and itemCallback gets the tapped
   * item. Returns null and shows nothing when the activity is null or finishing.
   */
  public static MaterialDialog showSingleChoiceDialog(Activity activity, CharSequence title,
      MaterialDialog.ListCallback itemCallback, CharSequence... items) {
    return activity != null && !activity.isFinishing()?
        createMaterialBuilder(activity)
            .title(title)
            .items(items)
            .itemsCallback(itemCallback)
            .show()
        :null;
  }

  public static MaterialDialog showListDialog(Activity activity, CharSequence title,
      CharSequence[] items, MaterialDialog.ListCallback itemCallback) {
    // No divider array is passed, so every item gets the default 1dp divider in
    // showStyledListDialog.
    return showStyledListDialog(activity, title, items, null, itemCallback);
  }

  /** A dialog listing adapter's rows (in spanCount columns when more than one) at gravity; the title shows when not empty. */
  public static YXDialog showListDialog(Activity activity, CharSequence title, RecyclerView.Adapter<?> adapter,
      int spanCount, int gravity, boolean cancelable) {
    if (activity == null || activity.isFinishing()) {
      return null;
    }
    YXDialog dialog = YXDialog.newBuilder(activity).title(title).adapter(adapter).gravity(gravity).cancelable(cancelable).create();
    // With a spanCount of 1 or less, the recycler keeps the layout manager the YXDialog builder
    // set. Above 1 it becomes a grid; for example, spanCount 3 lays out twelve items as four rows
    // of three.
    if (spanCount > 1) {
      dialog.getRecyclerView().setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(activity, spanCount));
    }
    dialog.show();
    return dialog;
  }

  /**
   * Bottom-anchored, full-width list sheet with a centered title and centered items. The dialog is
   * only built here, not shown, so the content view, the recycler and the window can be restyled
   * before it appears.
   */
  public static MaterialDialog showStyledListDialog(Activity activity, CharSequence title,
      CharSequence[] items, int[] itemDividers, MaterialDialog.ListCallback itemCallback) {
    if (activity == null || activity.isFinishing()) {
      return null;
    }

    MaterialDialog dialog = createMaterialBuilder(activity)
        .title(title).
            titleGravity(GravityEnum.CENTER)
        .items(items)
        .itemsGravity(GravityEnum.CENTER)
        .itemsCallback(itemCallback)
        .dividerColorRes(R.color.dividerColor)
        .build();

    // The content view gets 8dp of vertical padding, 14sp text in the secondary dialog color, and
    // the dialog divider color as its background.
    dialog.getContentView().setPadding(0, UIUtil.dip2px(8), 0, UIUtil.dip2px(8));
    dialog.getContentView().setTextColor(activity.getResources().getColor(R.color.dialogTextColorSecondary));
    dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
    dialog.getContentView().setBackgroundColor(activity.getResources().getColor(R.color.dialogDividerColor));

    // When itemDividers is given, it goes to CommonItemDivider for per-item dividers. Without it,
    // each item gets a uniform 1dp divider in the same color.
    RecyclerView.ItemDecoration itemDecoration = itemDividers != null ?
        new CommonItemDivider(activity, RecyclerView.VERTICAL, itemDividers, activity.getResources().getColor(R.color.dialogDividerColor)) :
        new CommonItemDivider(activity, RecyclerView.VERTICAL, UIUtil.dip2px(1), activity.getResources().getColor(R.color.dialogDividerColor));

    dialog.getRecyclerView().addItemDecoration(itemDecoration);
    // Clears the recycler's own padding after the decoration is added, so the rows span the
    // recycler's full width.
    dialog.getRecyclerView().setPadding(0,0,0,0);

    // The window attributes object is changed in place to full width and the bottom animation
    // style, and gravity is set on the window itself.
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.windowAnimations = R.style.bottom_dialog_anim_style;
    dialog.getWindow().setGravity(Gravity.BOTTOM);


    // Shown last, after every style change above has been applied.
    dialog.show();

    return dialog;
  }

  /**
   * Color picker on a MaterialDialog: initColor and showDivider go straight to the builder's
   * customView, and cancelAble controls dismissal by back or outside touch.
   */
  public static MaterialDialog showColorSelectDialog(Activity activity, int initColor, boolean showDivider, boolean cancelAble) {
    return activity != null && !activity.isFinishing()?
        createMaterialBuilderWith(activity,cancelAble)
            .customView(initColor, showDivider)
            .show()
        : null;
  }

  /**
   * Default MaterialDialog builder: cancelable, with the shared theme colors.
   */
  protected static MaterialDialog.Builder createMaterialBuilder(Activity activity) {
    return createMaterialBuilderWith(activity,true);
  }
  /**
   * All three MaterialDialog helpers here start from this builder, so changing a color resource
   * here restyles each of them. Callers add the title, items and callbacks on top.
   */
  protected static MaterialDialog.Builder createMaterialBuilderWith(Activity activity, boolean cancelAble) {
    //@formatter:off
    return new MaterialDialog.Builder(activity)
        .theme(Theme.LIGHT)
        .cancelable(cancelAble)
        .backgroundColorRes(R.color.dialogBackground)
        .negativeColorRes(R.color.dialogCancelBtnTextColor)
        .positiveColorRes(R.color.dialogOkBtnTextColor)
        .titleColorRes(R.color.dialogTextColor)
        .contentColorRes(R.color.dialogTextColor)
        .widgetColorRes(R.color.dialogWidgetColor);
        //@formatter:on
  }

  /**
   * When the login picture feature switch is off, the login call runs at once with an empty ticket
   * and an empty randstr. Otherwise the captcha must be passed first, and call then gets the real
   * values. errorCallback is used only on the captcha path.
   */
  public static void verifyAndLogin(Activity activity,Function2 call, Function0 errorCallback){
    if(!FeatureSwitch.isOn(Feature.SETTING_LOGIN_PICTURE)) {
      call.invoke("","");
    } else {
      showCaptchaDialog(activity,call,errorCallback);
    }
  }

  /**
   * Full-screen dialog that hosts the captcha SDK inside its WebView. The SDK is initialised on
   * every call with this activity's application context and Android ID, then started, and the
   * dialog is shown after start. Exceptions and JSON errors go to failCallback; a passed check
   * goes to successCallback.
   */
  public static void showCaptchaDialog(Activity activity, Function2 successCallback, Function0 failCallback){
    YXDialog dialog = YXDialog.newBuilder(activity)
        .layout(R.layout.dialog_captcha)
        .create();

    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    // A value of -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
    layoutParams.width = -1;
    layoutParams.height = -1;

    // Every dismissal, whether it comes from a result below or from the user, stops the captcha
    // SDK.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        TencentCaptcha.stop();
      }
    });

    WebView webView = dialog.findViewById(R.id.tcaptchaWebview);
    webView.setBackgroundColor(Color.TRANSPARENT);
    TencentCaptchaConfig tencentCaptchaConfig = new TencentCaptchaConfig.Builder(activity.getApplicationContext(), new TencentCaptchaConfig.ITencentCaptchaPrivacyPolicy() {
      @Override
      public boolean userAgreement() {
        // Reports the user agreement as accepted on every call.
        return true;
      }
    }, new TencentCaptchaConfig.ICaptchaDeviceInfoProvider() {
      @Override
      public String getAndroidId() {
        // The SDK reads the device's Android ID through this provider, using the calling activity.
        return AppUtils.getAndroidId(activity);
      }

    }).build();

    // init must run before start below, and both happen on every call of this method.
    TencentCaptcha.init(tencentCaptchaConfig);

    TencentCaptchaParam.Builder builder = new TencentCaptchaParam.Builder()
        .setWebView(webView).setCaptchaAppid("YOUR_CAPTCHA_APP_ID");

    TencentCaptcha.start(new TencentCaptchaCallback() {
      @Override
      public void exception(Throwable throwable) {
        // dismiss triggers the listener above, which stops the SDK before the failure is reported.
        dialog.dismiss();
        // Unlike the finish path, this call has no null check, so failCallback must be non-null
        // whenever the SDK reports an exception.
        failCallback.invoke();
      }

      @Override
      public void finish(RetCode retCode, JSONObject basicInfo) {
        try {
          dialog.dismiss();
          // A non-zero retCode dismisses the dialog and invokes neither callback. Success needs
          // retCode 0, ret 0 and a non-empty ticket. The ticket and randstr then go to
          // successCallback in that order.
          if (retCode.getCode() == 0) {

            boolean checkSucc = false;
            // getInt and getString throw JSONException when a key is missing, and the catch below
            // turns that into failCallback.
            int ret  = basicInfo.getInt("ret");

            String ticket = basicInfo.getString("ticket");
            String appRandStr = basicInfo.getString("randstr");

            // For example, ret 0 with an empty ticket fails, while ret 0 with a non-empty ticket
            // succeeds whatever randstr holds.
            if (!ticket.isEmpty() && ret == 0) {
              checkSucc = true;
            }
            if (checkSucc) {
              if (successCallback != null) {
                successCallback.invoke(ticket,appRandStr);
              }
            } else {
              if (failCallback != null) {
                failCallback.invoke();
              }
            }
          }
        } catch (JSONException e) {
          if(failCallback != null) {
            failCallback.invoke();
          }
        }
      }

    }, builder.build());

    dialog.show();
  }

  /**
   * A failed trade switch request hides the loading and reports false. The account dialog stays
   * open for another try, and the throwable is not used.
   */
  private static void onSwitchAccountError(Function call, Throwable throwable) {
    dismissLoading();
    call.apply(false);
  }

  /**
   * On success the returned UserInfoResponse replaces the cached user info before call sees true.
   * On failure the server message is toasted and the cached user is left unchanged. In both cases
   * the loading and the account dialog close, and call gets response.isSuccess().
   */
  private static void handleSwitchTradeResult(YXDialog dialog,Function call,BaseResponse response){
    if(response.isSuccess()){
      SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) response.getData());
    }else {
      showToastText(response.getMsg());
    }
    dismissLoading();
    dialog.dismiss();
    call.apply(response.isSuccess());
  }

  /**
   * Used by both switch paths of the trade dialog: fundPwd is empty for authorised accounts and
   * holds the encrypted password otherwise. Returns null as the Unit that the Function2 lambda
   * hands back.
   */
  private static Unit switchTradeAccount(Activity activity,YXDialog dialog,Function call,String fundAccount, String fundPwd){
    showDefaultLoading(activity);
    new UserLoader().switchTradeAccount(fundAccount,fundPwd)
        .subscribe(response -> handleSwitchTradeResult(dialog, call, response),
            throwable -> {
              onSwitchAccountError(call,throwable);
            });
    return null;
  }

  /**
   * Decides what a tap on a trade account row does. The current account ignores taps. The
   * placeholder row opens the daily margin account flow only when the account reports
   * isDailyMargin. An authorised account switches at once with an empty password. Any other
   * account first asks for the password, which SecurityUtil encrypts before the switch.
   */
  private static void onTradeAccountClick(boolean isCurrentAccount, boolean isBtOpen, LoginResponse.FundAccount account, Activity activity, Function2 switchAccount, View v){
    if(isCurrentAccount){
      return;
    }
    if(isBtOpen){
      if(account.isDailyMargin()){
        OpenAccountActivity.startDailyMarginOpen(activity);
      }
      return;
    }

    if(account.isAuthStatus()){
      switchAccount.invoke(account.getFundAccount(),"");
    }else {
      UserUtil.showSwitchAccountPwdDialog(activity,account.getFundAccount(),
          (io.reactivex.rxjava3.functions.Function<String, Unit>) pass->{
        switchAccount.invoke(account.getFundAccount(),SecurityUtil.encrypt(pass));
        return null;
      });
    }
  }

  /**
   * Same result handling as the trade switch, for the crypto account: success saves the returned
   * user info, failure toasts the message, and both paths close the loading and the dialog before
   * call gets the outcome.
   */
  private static void handleSwitchCryptosResult(YXDialog dialog, Function call, BaseResponse response) {
    if(response.isSuccess()){
      SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) response.getData());
    }else {
      showToastText(response.getMsg());
    }
    Tip.dismissLoading();
    dialog.dismiss();
    call.apply(response.isSuccess());
  }

  /**
   * Crypto accounts switch without a password. Returns null as the Unit that the Function1 lambda
   * in showSwitchCryptosAccountDialog hands back.
   */
  private static Unit switchCryptosAccount(Activity activity, YXDialog dialog, Function call, String fundAccount) {
    Tip.showDefaultLoading(activity);
    new UserLoader().switchCryptosAccount(fundAccount)
        .subscribe(response -> handleSwitchCryptosResult(dialog, call, response),
            throwable -> onCryptosSwitchError(call,throwable));
    return null;
  }

  /**
   * On failure the account dialog stays open; only the loading is hidden, and call gets false.
   */
  private static void onCryptosSwitchError(Function call, Throwable throwable) {
    Tip.dismissLoading();
    call.apply(false);
  }

  /**
   * Tapping the row of the account already in use does nothing; any other row starts the switch
   * with its fund account.
   */
  private static void onCryptosAccountClick(boolean isCurrentAccount, Function1<String, Unit> call, LoginResponse.FundAccount account, View v){
    if(isCurrentAccount){
      return;
    }
    call.invoke(account.getFundAccount());
  }

  /**
   * call is an androidx Function whose apply gets true only when the server accepted the switch,
   * and false on a server error or a failed request. It is not called when the user closes the
   * dialog with Cancel.
   */
  public static YXDialog showSwitchAccountDialog(Activity activity, boolean isCryptos, Function call) {
    if (isCryptos) {
      return showSwitchCryptosAccountDialog(activity, call);
    }
    return showSwitchTradeAccountDialog(activity, call);
  }

  /**
   * Bottom sheet that lists the available crypto accounts and marks the one matching the cached
   * crypto fund account. The list is a new ArrayList, so binding never changes the user info's own
   * list.
   */
  public static YXDialog showSwitchCryptosAccountDialog(Activity activity, Function call) {
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_switch_trade_account).create();
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.windowAnimations = R.style.bottom_dialog_anim_style;
    // dimAmount runs from 0 to 1, so 0.3 gives a light dim behind the sheet.
    lp.dimAmount = 0.3F;
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    UserInfo userInfo = SingleManager.getUserInfo();
    View cancel = dialog.findViewById(R.id.tv_cancel);
    RecyclerView rv = dialog.findViewById(R.id.rv);
    rv.setLayoutManager(new LinearLayoutManager(activity));
    ArrayList<LoginResponse.FundAccount> data = new ArrayList<>(userInfo.getAvailableCryptosFundAccountList());

    Function1<String,Unit> switchAccount = (fundAccount) -> switchCryptosAccount(activity,dialog,call,fundAccount);

    // Each row shows the account type name from UserUtil and the fund account in parentheses.
    SlimAdapter.create().register(R.layout.item_switch_cryptos_account, LoginResponse.FundAccount.class, (account, injector) -> {
      String cryptoAccountTypeName = UserUtil.getAccountTypeName(account);
      String fundAccountNumber = "(" + account.getFundAccount() + ")";
      // The current account is compared once per bind against the cached user info, so the check
      // mark and the selected state follow whatever account the user info holds when the row is
      // bound.
      boolean isCurrentAccount = TextUtils.equals(account.getFundAccount(), SingleManager.getUserInfo().getCryptoFundAccount());

      injector.text(R.id.tv_fund_account, cryptoAccountTypeName);
      injector.text(R.id.tv_number, fundAccountNumber);
      injector.visibility(R.id.iv_checked, isCurrentAccount ? View.VISIBLE : View.INVISIBLE);
      injector.itemView().setSelected(isCurrentAccount);
      injector.clicked(R.id.item_root, v -> onCryptosAccountClick(isCurrentAccount, switchAccount, account,v));
    }).attachTo(rv).updateData(data);
    cancel.setOnClickListener(v -> {
      dialog.dismiss();
    });

    dialog.show();

    return dialog;
  }

  /**
   * Trade account bottom sheet. It has the same structure as the crypto sheet, plus a label, an
   * open button and a dormant marker, and a password step for accounts without auth status.
   */
  public static YXDialog showSwitchTradeAccountDialog(Activity activity, Function call) {
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_switch_trade_account).create();

    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.windowAnimations = R.style.bottom_dialog_anim_style;
    lp.dimAmount = 0.3F;
    dialog.getWindow().setGravity(Gravity.BOTTOM);

    UserInfo userInfo = SingleManager.getUserInfo();
    View cancel = dialog.findViewById(R.id.tv_cancel);
    RecyclerView rv = dialog.findViewById(R.id.rv);
    rv.setLayoutManager(new LinearLayoutManager(activity));

    List<LoginResponse.FundAccount> data = new ArrayList<>(userInfo.getAvailableFundAccountList());
    // When the HK daily margin feature is supported and that account is not yet opened, a
    // placeholder account is appended. Its empty fund account marks it as the open-button row
    // below, and its asset prop and business type are set as well.
    if(SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK) &&
        !userInfo.isOpenedHKDailyMarginAccount()) {
      LoginResponse.FundAccount account = new LoginResponse.FundAccount();
      account.setFundAccount("");
      account.setAssetProp("M");
      account.setAccountBusinessType("700");
      data.add(account);
    }

    // The casts are needed because Function2 is raw here; both values must be Strings.
    Function2 switchAccount = (fundAccount,fundPwd) -> switchTradeAccount(activity,dialog,call,(String) fundAccount,(String) fundPwd);

    SlimAdapter.create().register(R.layout.item_switch_trade_account, LoginResponse.FundAccount.class, (account, injector) -> {
      String accountTypeName = UserUtil.getAccountTypeName(account);
      // The number is wrapped in parentheses, so 12345 becomes (12345); the placeholder row shows
      // no number at all.
      String fundAccount = "(" + account.getFundAccount() + ")";
      String label = UserUtil.getAccountTypeLabel(account);
      boolean isCurrentAccount = TextUtils.equals(account.getFundAccount(), SingleManager.getUserInfo().getFundAccount());
      // Placeholder rows never show the check mark, even when the cached fund account is also
      // empty. A tap on such a row is ignored in that case, because onTradeAccountClick checks the
      // current account first.
      boolean isBtOpen = account.getFundAccount().isEmpty();
      // Only the status D, compared ignoring case, shows the dormant label.
      boolean isDomant = "D".equalsIgnoreCase(account.getFundAccountStatus());

      injector.text(R.id.tv_fund_account, accountTypeName);
      injector.text(R.id.tv_number, account.getFundAccount().isEmpty()?"":fundAccount);
      injector.text(R.id.tv_label, label);
      injector.visibility(R.id.iv_checked, isCurrentAccount && !isBtOpen ? View.VISIBLE : View.INVISIBLE);
      // INVISIBLE rather than GONE keeps each row's layout the same whether or not a label is
      // present.
      injector.visibility(R.id.tv_label, TextUtils.isEmpty(label)?View.INVISIBLE:View.VISIBLE);
      injector.visibility(R.id.bt_open, isBtOpen ? View.VISIBLE : View.INVISIBLE);
      injector.visibility(R.id.tv_dormant_label, isDomant ? View.VISIBLE : View.INVISIBLE);
      injector.itemView().setSelected(isCurrentAccount);
      injector.clicked(R.id.item_root, v -> onTradeAccountClick(isCurrentAccount, isBtOpen, account, activity, switchAccount,v));
    }).attachTo(rv).updateData(data);
    cancel.setOnClickListener(v -> {
      dialog.dismiss();
    });

    dialog.show();

    return dialog;
  }

  /**
   * Loading dialog with the R.string.waitting text; cancel decides whether the user can dismiss
   * it.
   */
  public static LoadingDialog createLoadingDialog(Activity activity, boolean cancel) {
    return LoadingDialog.create(activity, activity.getString(R.string.waitting), cancel);
  }

  /**
   * showToastNow and showToastOnUi differ only in the fifth argument they pass to
   * ToastHelper.show. Neither one switches threads itself, so their callers make sure they run on
   * the UI thread.
   */
  private static void showToastNow(String content, boolean lengthLong, boolean smallTip) {
    ToastHelper.show(BaseApplication.get(), content, lengthLong, smallTip, 0, 0);
  }

  private static void showToastOnUi(String content, boolean lengthLong, boolean smallTip) {
    ToastHelper.show(BaseApplication.get(), content, lengthLong, smallTip, 1, 0);
  }

  /**
   * 显示toast ，这种显示不受异步线程的影响(子线程自动控制是在主线程显示还是子线程显示)
   *
   * @param content 显示的提示信息
   */
  public static void showToast(String content, boolean lengthLong) {
    // Null or empty content shows nothing, because showToastFull returns early.
    showToastFull(content, lengthLong, false);
  }

  /**
   * 显示Toast,子线程则会发送到主线程显示
   * 默认不使用 smallTip 样式
   * @param content 显示的提示信息
   */
  public static void showToastDelayed(String content, boolean lengthLong) {
    // Unlike showToast, this goes through showToastAsync, which has no empty check and ends in
    // showToastNow.
    showToastAsync(content, lengthLong, false);
  }

  /**
   * 子线程则会发送到主线程显示
   * @param content
   * @param lengthLong
   * @param smallTip
   */
  public static void showToastAsync(String content, boolean lengthLong, boolean smallTip) {
    // Off the main thread the toast is posted to the UI handler; on it, the toast is shown
    // immediately.
    if (!AppUtils.isMainThread()) {
      SingleManager.getHandlerTools().postToUi(() -> showToastNow(content, lengthLong, smallTip));
    } else {
      showToastNow(content, lengthLong, smallTip);
    }
  }

  /**
   * 内容为空时不显示
   * @param content
   * @param lengthLong
   * @param smallTip
   */
  public static void showToastFull(String content, boolean lengthLong, boolean smallTip) {
    if (content == null || content.isEmpty()) {
      return;
    }
    // The thread check is the reverse of showToastAsync's, but either branch ends on the UI thread
    // in showToastOnUi.
    if (AppUtils.isMainThread()) {
      showToastOnUi(content, lengthLong, smallTip);
    } else {
      SingleManager.getHandlerTools().postToUi(() -> showToastOnUi(content, lengthLong, smallTip));
    }
  }

  /**
   * 显示Toast,这种显示不受异步线程的影响(子线程自动控制是在主线程显示还是子线程显示)
   *
   * @param resId resId
   */
  public static void showToastRes(int resId) {
    // The string is resolved through the application context, so any thread can call this; showing
    // it then follows showToastFull's rules.
    String content = BaseApplication.get().getString(resId);
    showToastText(content);
  }

  /**
   * 显示Toast,这种显示不受异步线程的影响(子线程自动控制是在主线程显示还是子线程显示)
   *
   * @param resId      显示的提示信息 资源ID
   * @param lengthLong 是否长显示
   */
  public static void showToastResFlag(int resId, boolean lengthLong) {
    String content = BaseApplication.get().getString(resId);
    // Same as showToastRes, except the caller chooses a long duration.
    showToast(content, lengthLong);
  }

  /**
   * 显示toast ，这种显示不受异步线程的影响(子线程自动控制是在主线程显示还是子线程显示)
   *
   * @param content 显示的提示信息
   */
  public static void showToast(String content) {
    showToast(content, false);
  }

  /**
   * String resource overload that forwards to showToastRes.
   */
  public static void showToast(int resId) {
    showToastRes(resId);
  }

  public static void showToastText(String content) {
    showToast(content, false);
  }

  /**
   * 显示长时间的toast ，子线程则会发送到主线程显示
   *
   * @param content 显示的内容
   */
  public static void showLongToast(String content) {
    showToastDelayed(content, true);
  }

  /**
   * 显示长时间的toast ，子线程则会发送到主线程显示
   *
   * @param resId 显示的内容 id
   */
  public static void showLongToastRes(int resId) {
    // The text comes from ResourceUtil.getStringFromTop rather than from the application context
    // that showToastRes uses.
    showToastDelayed(ResourceUtil.getStringFromTop(resId), true);
  }

  /**
   * Show toast asynchronous, if it is a sub-thread, the parameters are sent to the main thread, if it is a main thread, it is displayed directly
   *
   * @param content Display content
   */
  public static void showErrorToast(String content) {
    // A short toast through the async path, so empty content is not filtered out here.
    showToastDelayed(content, false);
  }

  public static void showCopiedToast(int resId) {
    // Same path as showErrorToast, fed from a string resource.
    showErrorToast(BaseApplication.get().getString(resId));
  }

  /**
   * @param activity    Context
   * @param contentRes  内容
   * @param callback    回调
   * @param cancelResId Cancel按钮内容
   */
  public static YXDialog showTitledDialog(Activity activity, String titleRes, String contentRes, int colorRes, YXDialog.ContentMode type, ConfirmCallback callback,
      String cancelResId, CancelCallback cancelCallback) {

    // Passes null as the extra content, so no supplementary info appears.
    return showStyledDialog(activity, titleRes, null, contentRes, colorRes, type, callback, cancelResId, cancelCallback);
  }

  /**
   * @param activity       Context
   * @param titleRes       标题
   * @param addSosInfoRes  补充性的提示信息
   * @param contentRes     内容
   * @param callback       回调
   * @param cancelResId    Cancel按钮内容
   * @param cancelCallBack 点击取消的回调
   */
  public static YXDialog showStyledDialog(Activity activity, String titleRes, String addSosInfoRes, String contentRes, int colorRes,
      YXDialog.ContentMode type, ConfirmCallback callback,
      String cancelResId, CancelCallback cancelCallBack) {

    // The content is formatted and styled with colorRes, and cancelResId is the cancel button
    // text. Both callbacks are null-safe through notifyConfirm and notifyCancel.
    if (activity != null && !activity.isFinishing()) {

      YXDialog.Builder builder = YXDialog.newBuilder(activity)
          .title(titleRes)
          .content(contentRes)
          .extraContent(addSosInfoRes).formatContent(true)
          .contentStyle(colorRes)
          .onConfirm(() -> {
            notifyConfirm(callback);
          })
          .cancelText(cancelResId)
          .onCancel(() -> {
            notifyCancel(cancelCallBack);
          })
          .contentMode(type);

      return builder.show();
    }
    return null;
  }

  public static YXDialog showHintDialog(Activity activity, String title, String extraContent, String content, String hint, int contentStyle,
      YXDialog.ContentMode type, ConfirmCallback callback, CancelCallback cancelCallback, boolean showCheckBox, String checkBoxText) {
    // Like showStyledDialog, plus a hint line and an optional check box labelled checkBoxText.
    // Both actions are registered even when their callbacks are null.
    if (activity != null && !activity.isFinishing()) {
      return YXDialog.newBuilder(activity)
          .title(title)
          .content(content)
          .hint(hint)
          .extraContent(extraContent)
          .formatContent(true)
          .contentStyle(contentStyle)
          .showCheckBox(showCheckBox)
          .checkBoxText(checkBoxText)
          .onConfirm(() -> notifyConfirm(callback))
          .onCancel(() -> notifyCancel(cancelCallback))
          .contentMode(type)
          .show();
    }
    return null;
  }

  /**
   * Core builder for the simple message dialogs that showTitledConfirmDialogInternal and
   * showTopDialog route here, both with dialogIcon 0. gravity sets the message alignment.
   */
  public static YXDialog showCustomDialog(Activity activity, CharSequence title, CharSequence message, CharSequence confirmText, ConfirmCallback callback,
      CharSequence cancelText, CancelCallback cancelCallback, int dialogIcon,
      boolean cancelable, int gravity) {

    if (activity != null && !activity.isFinishing()) {

      YXDialog.Builder builder = YXDialog.newBuilder(activity)
          .title(title)
          .message(message)
          .confirmText(confirmText)
          .onConfirm(() -> {
            notifyConfirm(callback);
          })
          .cancelText(cancelText)
          .icon(dialogIcon)
          .cancelable(cancelable)
          .messageGravity(gravity);
      // An empty or null cancelText registers no cancel action; for example, showConfirmDialog
      // with cancelText "" never calls cancelCallback.
      if (!TextUtils.isEmpty(cancelText)) {
        builder.onCancel(() -> {
          notifyCancel(cancelCallback);
        });
      }
      return builder.show();
    }
    return null;
  }

  public static YXDialog showConfirmDialog(Activity activity, CharSequence title, CharSequence message, ConfirmCallback callback) {
    // Confirm only: the cancel text is empty, so no cancel action is registered, and cancelable is
    // true.
    return showTitledConfirmDialogInternal(activity, title, message, ResourceUtil.getStringFromTop(R.string.confirm), callback, "", null, true);
  }

  /** A message with confirm and cancel buttons. */
  public static YXDialog showConfirmDialog(Activity activity, CharSequence message, ConfirmCallback callback, CancelCallback cancelCallback) {
    return showConfirmCancelMessageDialog(activity, message, callback, cancelCallback);
  }

  public static YXDialog showConfirmDialog(Activity activity, CharSequence title, CharSequence message, CharSequence confirmText,
      ConfirmCallback callback, CharSequence cancelText, CancelCallback cancelCallback, boolean canFinishOnTouchOutside) {
    return showTitledConfirmDialogInternal(activity, title, message, confirmText, callback, cancelText, cancelCallback, canFinishOnTouchOutside);
  }

  /** A message whose action button opens customer service help (the callback); cancel just closes. */
  public static YXDialog showFunPwdLoginTipDialog(Activity activity, CharSequence message, ConfirmCallback callback) {
    // The title is empty and no cancel callback is passed, so cancel runs none of the caller's
    // code.
    return showTitledConfirmDialogInternal(activity, "", message, ResourceUtil.getStringFromTop(R.string.customer_service), callback,
        ResourceUtil.getStringFromTop(R.string.cancel), null, true);
  }

  /** Hands over the text entered in an input dialog. */
  public interface InputCallback {
    void onInput(String text);
  }

  /**
   * A name input dialog: the text starts as text, at most maxLength characters. Confirm with an
   * empty input shows emptyTip and keeps the dialog; otherwise it closes and hands over the input.
   */
  public static YXDialog showFullStyledDialog(Activity activity, CharSequence title, CharSequence text, CharSequence hint, CharSequence tips,
      int maxLength, Function1<String, Unit> callback, CharSequence cancelText, CancelCallback cancelCallback,
      boolean canFinishOnTouchOutside, String emptyTip) {
    // Adapts the Kotlin Function1 to InputCallback with a method reference; a null callback stays
    // null, so showInputDialog skips it. closeOnConfirm is true, so the empty check applies.
    return showInputDialog(activity, title, text, hint, tips, maxLength, callback == null ? null : callback::invoke, cancelText, null,
        cancelCallback, canFinishOnTouchOutside, emptyTip, true);
  }

  /** An input dialog; the callback gets the trimmed text, even empty, and closes the dialog itself. */
  public static YXDialog showTitledDialog(Activity activity, String title, String hint, int maxLength, InputCallback callback,
      String cancelText, String confirmText, CancelCallback cancelCallback) {
    // closeOnConfirm is false, so confirm never dismisses the dialog. emptyTip is null because the
    // empty check is skipped.
    return showInputDialog(activity, title, null, hint, null, maxLength, callback, cancelText, confirmText, cancelCallback, true, null, false);
  }

  /** As showTitledDialog, with the input prefilled with text. */
  public static YXDialog showStyledDialog(Activity activity, String title, String text, String hint, int maxLength, InputCallback callback,
      String cancelText, String confirmText, CancelCallback cancelCallback) {
    return showInputDialog(activity, title, text, hint, null, maxLength, callback, cancelText, confirmText, cancelCallback, true, null, false);
  }

  /**
   * Shared input dialog. Cancel always dismisses and then notifies. Confirm trims the text: with
   * closeOnConfirm, an empty result shows emptyTip and keeps the dialog open; otherwise the dialog
   * closes before the callback. Without closeOnConfirm, the callback gets the text, possibly
   * empty, and the dialog stays open.
   */
  private static YXDialog showInputDialog(Activity activity, CharSequence title, CharSequence text, CharSequence hint, CharSequence tips,
      int maxLength, InputCallback callback, CharSequence cancelText, CharSequence confirmText, CancelCallback cancelCallback,
      boolean canFinishOnTouchOutside, String emptyTip, boolean closeOnConfirm) {
    if (activity == null || activity.isFinishing()) {
      return null;
    }
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_full_styled_input).cancelable(canFinishOnTouchOutside).create();
    android.widget.EditText input = dialog.getView(R.id.et_input);
    ((TextView) dialog.getView(R.id.tv_title)).setText(title);
    TextView tipsView = dialog.getView(R.id.tv_tips);
    tipsView.setText(tips);
    tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
    // The length filter caps input at maxLength characters, so with 10 typing or pasting stops at
    // 10. It is set before setText, so the prefilled text passes through the filter too.
    input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
    input.setHint(hint);
    input.setText(text);
    // Puts the cursor at the end of the prefilled text; for example, abc places it at index 3.
    input.setSelection(input.getText().length());
    TextView cancel = dialog.getView(R.id.tv_cancel);
    // Without cancelText or confirmText, the layout's own button texts stay.
    if (!TextUtils.isEmpty(cancelText)) {
      cancel.setText(cancelText);
    }
    cancel.setOnClickListener(v -> {
      dialog.dismiss();
      notifyCancel(cancelCallback);
    });
    TextView confirm = dialog.getView(R.id.tv_confirm);
    if (!TextUtils.isEmpty(confirmText)) {
      confirm.setText(confirmText);
    }
    confirm.setOnClickListener(v -> {
      // For example, "  name " becomes "name", and "   " becomes an empty string that is rejected
      // when closeOnConfirm is set.
      String name = input.getText().toString().trim();
      if (closeOnConfirm) {
        if (name.isEmpty()) {
          // showToastText skips a null or empty emptyTip, so in that case no toast appears and the
          // dialog simply stays.
          showToastText(emptyTip);
          return;
        }
        dialog.dismiss();
      }
      if (callback != null) {
        callback.onInput(name);
      }
    });
    dialog.show();
    return dialog;
  }

  /** Picks the trade or the crypto account; call gets whether the account was switched. */
  public static YXDialog showAccountSwitchDialog(Activity activity, boolean isCryptos, Function<Boolean, Unit> call) {
    // Same as showSwitchAccountDialog; the Function<Boolean, Unit> type fixes call's argument as
    // the switch outcome.
    return showSwitchAccountDialog(activity, isCryptos, call);
  }

  /** Loading that the user can dismiss only if cancelable. */
  public static LoadingDialog showLoading(Activity activity, boolean cancelable) {
    // Uses the default style; cancelable reaches createLoadingDialog through showLoadingWithStyle.
    return showLoadingWithStyle(activity, new LoadingDialog.DefaultStyle(), cancelable);
  }

  public static YXDialog showTitledConfirmDialog(Activity activity, CharSequence title, CharSequence message, ConfirmCallback callback,
      CharSequence confirm) {
    // Confirm-only dialog with a custom confirm text; cancelable is true.
    return showTitledConfirmDialogInternal(activity, title, message, confirm, callback, "", null, true);
  }

  /**
   * A null callback is ignored, so dialogs can be shown without a confirm handler.
   */
  private static void notifyConfirm(ConfirmCallback callback) {
    if (callback != null) {
      callback.onConfirm();
    }
  }

  public interface ConfirmCallback {

    void onConfirm();
  }

  /**
   * A null callback is ignored, so cancel works with no handler attached.
   */
  private static void notifyCancel(CancelCallback callback) {
    if (callback != null) {
      callback.onCancel();
    }
  }

  public interface CancelCallback {

    void onCancel();
  }

  /** A confirm action handed over by callers that name it as a listener. */
  public interface ActionListener extends ConfirmCallback {
  }

  /**
   * Adds nothing to ConfirmCallback, so any instance can be passed wherever a ConfirmCallback is
   * expected.
   */
  public interface OnConfirmListener extends ConfirmCallback {
  }

  /** A titled message dialog with a confirm and an optional cancel button. */
  public static YXDialog showBasicDialog(Activity activity, CharSequence title, CharSequence message, CharSequence confirmText,
      ConfirmCallback callback, CharSequence cancelText, CancelCallback cancelCallback, boolean canFinishOnTouchOutside) {
    return showTitledConfirmDialogInternal(activity, title, message, confirmText, callback, cancelText, cancelCallback,
        canFinishOnTouchOutside);
  }

  public static YXDialog showConfirmCancelMessageDialog(Activity activity, CharSequence message, ConfirmCallback callback, CancelCallback cancelCallback) {
    // Untitled; the cancel text and cancel action appear only when cancelCallback is non-null,
    // through showConfirmCancelDialog.
    return showConfirmCancelDialog(activity, "", message, callback, cancelCallback);
  }

  public static void showUsOptionDialog(Activity activity, ConfirmCallback callback) {
    // Each of the three helpers below only picks the title and message strings for
    // showGoToOpenAccountDialog.
    showGoToOpenAccountDialog(activity, ResourceUtil.getStringFromTop(R.string.you_have_yet_to_open_the_u_s_stock_options),
        ResourceUtil.getStringFromTop(R.string.not_us_option_account_message), callback);
  }

  public static void showUsShortDialog(Activity activity, ConfirmCallback callback) {
    showGoToOpenAccountDialog(activity, ResourceUtil.getStringFromTop(R.string.you_have_yet_to_open_the_u_s_stock_short_selling),
        ResourceUtil.getStringFromTop(R.string.not_us_short_open_account_message), callback);
  }

  public static void showIntradayOpenDialog(Activity activity, ConfirmCallback callback) {
    showGoToOpenAccountDialog(activity, ResourceUtil.getStringFromTop(R.string.you_have_yet_to_open_intraday_trading),
        ResourceUtil.getStringFromTop(R.string.not_daily_short_open_account_message), callback);
  }

  /**
   * Two-button dialog built from its own layout and shown without an activity state check. Cancel
   * only closes. Confirm closes and then calls callback, which must be non-null because it is
   * called without a check.
   */
  public static void showGoToOpenAccountDialog(Activity activity, String title, String message, ConfirmCallback callback) {

    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_go_to_open_account).create();
    TextView titleTv = dialog.findViewById(R.id.tv_title);
    TextView messageTv = dialog.findViewById(R.id.tv_message);

    View cancel = dialog.findViewById(R.id.tv_cancel);
    View confirm = dialog.findViewById(R.id.tv_confirm);


    titleTv.setText(title);
    messageTv.setText(message);

    cancel.setOnClickListener(v -> {
      dialog.dismiss();
    });
    confirm.setOnClickListener(v -> {
      dialog.dismiss();
      callback.onConfirm();
    });
    dialog.show();
  }

  /**
   * Bottom dialog that lists the organisation's support channels from ConfigRepository, in this
   * order: online service, phones, email. An entry is skipped when its value is empty. The dialog
   * is created but not shown here, so the caller calls show() on the returned dialog.
   */
  public static YXDialog showCustomerServiceDialog(Activity activity) {
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_fund_service).gravity(Gravity.BOTTOM).create();
    //在线客服
    String urlString = ConfigRepository.INSTANCE.getOrganizationInfo().getOnlineServiceUrl();
    //邮件地址
    String csEmail = ConfigRepository.INSTANCE.getOrganizationInfo().getCsEmail();
    String csTel = ConfigRepository.INSTANCE.getOrganizationInfo().getCsTel();
    List<String> csTelArr = ConfigRepository.INSTANCE.getOrganizationInfo().getCsTelArr();

    // The ItemInfo code tells the binder and the click handler the row type: 2 for online service,
    // 1 for phone, 3 for email.
    List<ItemInfo> data = new ArrayList<>();

    if (!TextUtils.isEmpty(urlString)) {
      data.add(new ItemInfo(2, ResourceUtil.getStringFromTop(R.string.online_service), urlString));
    }

    // A phone list wins over the single csTel. With two or more numbers, each label gets a 1-based
    // suffix, so three numbers are labelled with the service phone text plus 1, 2 and 3; a single
    // number gets no suffix.
    if (csTelArr != null && !csTelArr.isEmpty()) {
      int  index = 1;
      String suffix = "";
      boolean isMultiple = csTelArr.size() > 1;
      for(String tel:csTelArr) {
        if(isMultiple) {
          suffix = index+"";
          index++;
        }
        data.add(new ItemInfo(1, ResourceUtil.getStringFromTop(R.string.service_phone) + suffix, tel));
      }
    } else {
      if (!TextUtils.isEmpty(csTel)) {
        data.add(new ItemInfo(1, ResourceUtil.getStringFromTop(R.string.service_phone), csTel));
      }
    }

    if (!TextUtils.isEmpty(csEmail)) {
      data.add(new ItemInfo(3, ResourceUtil.getStringFromTop(R.string.service_email), csEmail));
    }

    RecyclerView itemRecy = dialog.getView(R.id.recycler_view);
    itemRecy.setLayoutManager(new LinearLayoutManager(activity));
    itemRecy.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).color(ResourceUtil.getColorFromTop(R.color.dividerColor))
        .build());
    SlimAdapter.create().register(R.layout.item_cs, ItemInfo.class, new SlimInjector<ItemInfo>() {
      @Override
      public void onInject(ItemInfo data, IViewInjector injector) {

        // Online service rows show only their label. Phone and email rows show the label as the
        // title and the number or address as the text.
        if (data.getCode() == 2) {
          injector.gone(R.id.title_tv);
          injector.text(R.id.text_tv, data.getName());
        } else {
          injector.visible(R.id.title_tv);
          injector.text(R.id.title_tv, data.getName());
          injector.text(R.id.text_tv, data.getTitle());
        }

        // Each tap acts according to the row type and then dismisses the dialog in every case.
        injector.itemView().setOnClickListener(v -> {
          if (data.getCode() == 2) {
            String url = data.getTitle();
            if (!TextUtils.isEmpty(url)) {

              String key = ConfigRepository.INSTANCE.getOrganizationInfo().getImUserKey();
              // Routing depends on the URL's content. A URL with the first marker and a non-empty
              // IM user key opens the online service screen with that key. One with the second
              // marker opens in the external browser. Anything else loads in the in-app web view
              // with an empty title.
              if (url.contains(".udesk") && !TextUtils.isEmpty(key)) {
                OnlineServiceActivity.start(activity,url,key);
              }else if(url.contains("weixin")) {
                StockUtils2.openInExplorer(activity,url);
              }else {
                CommonWebViewActivity.start(activity, "", url);
              }
            }
          }else if (data.getCode() == 1) {
            // The cast requires the dialog's activity to be a FragmentActivity; any other Activity
            // throws ClassCastException here.
            AppUtils.callPhone((FragmentActivity) activity, data.getTitle());
          } else if (data.getCode() == 3) {
            // The email is copied as plain text with a null label, and a toast confirms it.
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText(null, data.getTitle());
            clipboardManager.setPrimaryClip(mClipData);
            showCopiedToast(R.string.copied_clipboard);
          }
          dialog.dismiss();
        });
      }
    }).attachTo(itemRecy).updateData(data);

    dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());

    return dialog;
  }

  public static YXDialog showEmptyTitleDialog(Activity activity, CharSequence message, ConfirmCallback callback) {
    // Empty title, confirm only, and no cancel action.
    return showConfirmDialog(activity, "", message, callback);
  }

  public static YXDialog showTipDialog(Activity activity, CharSequence message) {
    // Confirm-only dialog titled with the tips string; the callback is null, so confirm runs none
    // of the caller's code.
    return showConfirmDialog(activity, ResourceUtil.getStringFromTop(R.string.tips), message, null);
  }

  public static void showTipRes(Activity activity, int resString) {
    // The null check comes before getString, which would otherwise throw.
    if (activity == null) {
      return;
    }
    String string = activity.getString(resString);
    showTipDialog(activity, string);
  }

  public static YXDialog showDialogWithButton(Activity activity, CharSequence message, ConfirmCallback callback, String confirmText) {
    // A single button with confirmText; cancelable is false here, unlike the other confirm-only
    // helpers.
    return showTitledConfirmDialogInternal(activity, "", message, confirmText, callback, "", null, false);
  }

  public static YXDialog showResMessageDialog(Activity activity, int resId, ConfirmCallback callback) {
    // activity must be non-null, because getString runs before showCustomDialog's activity check.
    return showConfirmDialog(activity, "", activity.getString(resId), callback);
  }

  public static YXDialog showConfirmDialogWithIcon(Activity activity, CharSequence title, CharSequence message, ConfirmCallback callback,
      int resIconRes) {
    return showCustomDialog(activity, title, message, ResourceUtil.getStringFromTop(R.string.confirm), callback, "", null, 0, true, resIconRes);
  }

  public static YXDialog showConfirmCancelDialog(Activity activity, CharSequence title, CharSequence message, ConfirmCallback callback,
      CancelCallback cancelCallback) {
    // Without a cancelCallback the cancel text is null, so showCustomDialog registers no cancel
    // action; with one, the standard cancel text and action appear.
    String cancelRes = cancelCallback != null ? ResourceUtil.getStringFromTop(R.string.cancel) : null;
    return showTitledConfirmDialogInternal(activity, title, message, ResourceUtil.getStringFromTop(R.string.confirm), callback, cancelRes, cancelCallback,
        true);
  }

  public static YXDialog createYXDialog(Activity activity, int layoutId, boolean canFinishOnTouchOutside) {
    if (activity != null && !activity.isFinishing()) {
      // Shows the layout at once and returns it, or returns null for a null or finishing activity,
      // so callers find and wire views on a dialog that is already showing.
      return YXDialog.newBuilder(activity).layout(layoutId).cancelable(canFinishOnTouchOutside).show();
    }
    return null;
  }

  public static YXDialog showTitledConfirmDialogInternal(Activity activity, CharSequence title, CharSequence message,

      CharSequence confirmText, ConfirmCallback callback,
      CharSequence cancelText, CancelCallback cancelCallback,
      boolean canFinishOnTouchOutside) {
    // Centered message and no icon; every other argument passes straight through.
    return showCustomDialog(activity, title, message, confirmText, callback, cancelText, cancelCallback, 0, canFinishOnTouchOutside, Gravity.CENTER);
  }

  public static YXDialog showTopDialog(Activity activity, CharSequence message, CharSequence confirmText, ConfirmCallback callback,
      CharSequence cancelText, CancelCallback cancelCallback) {
    // Untitled and cancelable, with the message centered.
    return showCustomDialog(activity, "", message, confirmText, callback, cancelText, cancelCallback, 0, true, Gravity.CENTER);
  }

  /**
   * Tapping the first item reports position 2 to the callback and the second item reports position
   * 1, each with a null dialog argument and the row's text. The dialog closes after the callback.
   */
  private static void onItem1Clicked(MaterialDialog.ListCallback callback, TextView textView, YXDialog dialog, View v){
    if (callback != null) {
      callback.onSelection(null, textView, 2, textView.getText());
    }
    dialog.dismiss();
  }

  private static void onItem2Clicked(MaterialDialog.ListCallback callback, TextView textView, YXDialog dialog, View v){
    if (callback != null) {
      callback.onSelection(null, textView, 1, textView.getText());
    }
    dialog.dismiss();
  }

  /**
   * Dialog that offers the two quote color options. items must hold at least two entries, because
   * items[0] and items[1] are read. The entry equal to selectedItem gets the primary text color
   * and the full icon; the other gets the default dark color and the alpha icon.
   */
  public static YXDialog showQuoteColorDialog(Activity activity, CharSequence[] items, CharSequence selectedItem, boolean iconEnable,
      int gravity, int dialogHeight, MaterialDialog.ListCallback itemCallback) {

    // heightRatio is dialogHeight over the screen height; for example, 600 px on a 2400 px screen
    // gives 0.25.
    YXDialog dialog = YXDialog.newBuilder(activity)
        .layout(R.layout.quote_color_dialog)
        .gravity(gravity)
        .heightRatio(dialogHeight * 1.0F / UIUtil.getWindowScreenHeight(activity))
        .cancelable(true)
        .create();
    TextView item1Tv = dialog.findViewById(R.id.item1_tv);
    TextView item2Tv = dialog.findViewById(R.id.item2_tv);

    item1Tv.setText(items[0]);
    item2Tv.setText(items[1]);

    int button1Icon = R.drawable.ic_green_red;
    if (item1Tv.getText().equals(selectedItem)) {
      item1Tv.setTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary));
    }else{
      item1Tv.setTextColor(ResourceUtil.getColorFromTop(R.color.dark_default_text_color));
      button1Icon = R.drawable.ic_green_red_alpha;
    }

    int button2Icon = R.drawable.ic_red_green;
    if (item2Tv.getText().equals(selectedItem)) {
      item2Tv.setTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary));
    }else{
      item2Tv.setTextColor(ResourceUtil.getColorFromTop(R.color.dark_default_text_color));
      button2Icon = R.drawable.ic_red_green_alpha;
    }

    // Icons are sized to 16 by 20 dp before use, because setCompoundDrawables draws with the
    // bounds already set. When icons are disabled, any drawables the layout set are cleared.
    if (iconEnable){
      Drawable d1 = activity.getDrawable(button1Icon);
      Drawable d2= activity.getDrawable(button2Icon);
      if (d1 != null) {
        d1.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
      }
      if (d2 != null) {
        d2.setBounds(0, 0, UIUtil.dip2px(16), UIUtil.dip2px(20));
      }
      item1Tv.setCompoundDrawables(d1, null, null, null);
      item2Tv.setCompoundDrawables(d2, null, null, null);
    }else{
      item1Tv.setCompoundDrawables(null, null, null, null);
      item2Tv.setCompoundDrawables(null, null, null, null);
    }

    dialog.findViewById(R.id.item1_layout).setOnClickListener(v->{
      onItem1Clicked(itemCallback,item1Tv,dialog,v);
    });
    dialog.findViewById(R.id.item2_layout).setOnClickListener(v->{
      onItem2Clicked(itemCallback,item2Tv,dialog,v);
    });

    dialog.show();
    return dialog;
  }

  public static YXDialog showAdapterDialog(Activity activity, String title, RecyclerView.Adapter adapter, int width, int gravity, boolean canFinishOnTouchOutside) {
    // A topHeight of 0 gives a heightRatio of 0.
    return showPopAdapterDialog(activity, title, adapter, width, gravity, canFinishOnTouchOutside, 0);
  }

  /**
   * heightRatio is topHeight over the screen height; for example, 480 px on a 2400 px screen gives
   * 0.2. width and gravity go straight to the builder.
   */
  public static YXDialog showPopAdapterDialog(Activity activity, String title, RecyclerView.Adapter adapter, int width, int gravity, boolean canFinishOnTouchOutside,
      int topHeight) {
    if (activity != null && !activity.isFinishing()) {
      return YXDialog.newBuilder(activity)
          .title(title)
          .adapter(adapter)
          .width(width)
          .gravity(gravity)
          .heightRatio((float) (topHeight * 1.0 / UIUtil.getWindowScreenHeight(activity)))
          .canceledOnTouchOutside(canFinishOnTouchOutside)
          .show();
    }
    return null;
  }


  public static YXDialog showPopMessageDialog(Activity activity, int resId, ConfirmCallback callback) {
    return showPopMessageDialog(activity, resId, callback, null);
  }

  public static YXDialog showPopMessageDialog(Activity activity, int resId, ConfirmCallback callback, CancelCallback cancelCallback) {
    // Image dialog 300 dp wide that closes only through its own controls, because
    // canFinishOnTouchOutside is false.
    return showPopImageDialog(activity, resId, UIUtil.dip2px(300), callback, cancelCallback, false);
  }

  /**
   * Image dialog: tapping the image runs callback and then closes, and the close icon runs
   * cancelCallback and then closes. The image height is 1.2 times the width; for example, 300 dp
   * at 3x density gives 900 px wide and 1080 px tall.
   */
  public static YXDialog showPopImageDialog(Activity activity, int resId, int width, ConfirmCallback callback, CancelCallback cancelCallback,
      boolean canFinishOnTouchOutside) {
    if (activity != null && !activity.isFinishing()) {
      YXDialog dialog = YXDialog.newBuilder(activity)
          .layout(R.layout.layout_pop_message)
          .cancelable(canFinishOnTouchOutside)
          .create();

      ImageView imageView = dialog.getView(R.id.image);
      // Loads resId into the image through ImageLoader's transform variant.
      ImageLoader.loadResourceWithTransform(activity, resId, 10, imageView);

      // Ignore repeated taps within 500 ms
      ViewClicks.clicks(imageView)
          .throttleFirst(500, TimeUnit.MILLISECONDS)
          .subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit param) {
              super.onNext(param);
              if (callback != null) {
                callback.onConfirm();
              }
              dialog.dismiss();
            }
          });
      dialog.getView(R.id.ic_close).setOnClickListener(v -> {
        if (cancelCallback != null) {
          cancelCallback.onCancel();
        }
        dialog.dismiss();
      });
      // Back and outside cancelling are set again on the created dialog, matching the builder
      // flag.
      dialog.setCancelable(canFinishOnTouchOutside);
      dialog.setCanceledOnTouchOutside(canFinishOnTouchOutside);
      // The window width and the image height are written into the existing layout params before
      // show.
      dialog.getWindow().getAttributes().width = width;
      imageView.getLayoutParams().height = (int) (width * 1.2);
      dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
      dialog.show();
      return dialog;
    }
    return null;
  }

  public static LoadingDialog showLoadingWithStyle(Activity activity, LoadingDialog.Style style, boolean canFinishOnTouchOutside) {
    LoadingDialog loadingDialog = createLoadingDialog(activity, canFinishOnTouchOutside);
    // The style hooks run only when both the style and the created dialog are non-null, and init
    // gets the activity before the content and animation are read.
    if (style != null && loadingDialog != null) {
      style.init(activity);
      loadingDialog.applyStyle(style.getContent(), style.getAnimation());
    }
    return loadingDialog;
  }

  /**
   * Cancelable default-styled loading. The returned dialog is dropped, so it is closed through
   * dismissLoading.
   */
  public static void showDefaultLoading(Activity activity) {
    LoadingDialog.DefaultStyle style = new LoadingDialog.DefaultStyle();
    Tip.showLoadingWithStyle(activity, style, true);
  }

  /**
   * Not cancelable; the style is initialised and then applied through setStyle rather than
   * applyStyle.
   */
  public static LoadingDialog showLoadingWithText(Activity activity, CharSequence text, LoadingDialog.Style callback) {
    LoadingDialog dialog = LoadingDialog.create(activity, text, false);
    if (callback != null) {
      callback.init(activity);
      dialog.setStyle(callback);
    }
    return dialog;
  }

  public static void dismissLoading() {
    // Delegates to the static LoadingDialog.hide, so no dialog reference is needed.
    LoadingDialog.hide();
  }

  public static YXDialog showFullDialog(Activity activity, CharSequence title, CharSequence message, CharSequence confirmText, ConfirmCallback callback,
      CharSequence cancelText, CancelCallback cancelCallback, int  resIconRes,
      boolean canFinishOnTouchOutside, int gravity, boolean cancelable) {
    // Like showCustomDialog, with a separate flag for touch-outside cancelling; returns null for a
    // null or finishing activity.
    if (activity != null && !activity.isFinishing()) {

      YXDialog.Builder builder = YXDialog.newBuilder(activity)
          .title(title)
          .message(message)
          .confirmText(confirmText)
          .canceledOnTouchOutside(cancelable)
          .onConfirm(() -> {
            notifyConfirm(callback);
          })
          .cancelText(cancelText)
          .icon(resIconRes)
          .cancelable(canFinishOnTouchOutside)
          .messageGravity(gravity);
      // As in showCustomDialog, the cancel action exists only when cancelText is non-empty.
      if (!TextUtils.isEmpty(cancelText)) {
        builder.onCancel(() -> {
          notifyCancel(cancelCallback);
        });
      }

      return builder.show();
    }
    return null;
  }

  /**
   * Info dialog whose only button closes it.
   */
  public static void showDailyMarginDescDialog(Activity activity) {
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_daily_margin_money_desc).create();
    View btConfirm = dialog.findViewById(R.id.tv_confirm);
    btConfirm.setOnClickListener(v -> dialog.dismiss());
    dialog.show();
  }

  /**
   * Confirm closes the dialog and passes call whether the check mark is selected; cancel only
   * closes. Tapping the text toggles the mark through clickView.
   */
  public static void showCancelOrderDialog(Activity activity,Function call){
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_cancel_order)
        .create();

    View cancel = dialog.findViewById(R.id.tv_cancel);
    View confirm = dialog.findViewById(R.id.tv_confirm);

    View checkBox = dialog.findViewById(R.id.iv_check);
    View content = dialog.findViewById(R.id.tv_content);
    checkBox.setOnClickListener(v->{
      v.setSelected(!v.isSelected());
    });

    content.setOnClickListener(v->{
      clickView(checkBox,v);
    });

    cancel.setOnClickListener(v->{
      dialog.dismiss();
    });

    confirm.setOnClickListener(v->{
      dialog.dismiss();
      call.apply(checkBox.isSelected());
    });

    dialog.show();
  }

  /**
   * Quick order confirmation. side picks the confirm button's style and text: B for buy, S or Y
   * for sell, and any other value keeps the layout's button.
   */
  public static void showQuickOrderDialog(Activity activity,String symbol,String side,Function0 confirmCall,Function0 cancelCall) {
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_quick_order)
        .create();

    // Back and outside taps are disabled, so the dialog closes only through Cancel (cancelCall) or
    // Confirm (confirmCall). One of them runs each time it closes that way.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    TextView tv_price_message = dialog.findViewById(R.id.tv_price_message);
    View lay_checked = dialog.findViewById(R.id.layout_checked);
    View iv_checked = dialog.findViewById(R.id.iv_checked);
    View cancel = dialog.findViewById(R.id.tv_cancel);
    TextView confirm = dialog.findViewById(R.id.tv_confirm);

    if("B".equalsIgnoreCase(side)) {
      Drawable background = ResourceUtil.getTopDrawable(R.drawable.shape_buy_color_6dp);
      confirm.setBackground(background);
      confirm.setText(R.string.confirm_buy);
    }

    if("S".equalsIgnoreCase(side)|| "Y".equalsIgnoreCase(side)) {
      Drawable background = ResourceUtil.getTopDrawable(R.drawable.shape_sell_color_6dp);
      confirm.setBackground(background);
      confirm.setText(R.string.confirm_sell);
    }


    // The check tip is formatted with the symbol.
    tv_price_message.setText(ResourceUtil.formatStringFromTop(R.string.quick_order_check_tip,symbol));
    // The mark shows the inverse of the double-check setting, so with double check on it starts
    // unselected. Confirming with the mark selected then turns double check off.
    iv_checked.setSelected(!QuickOrderSettings.isQuickOrderDoubleCheck());
    lay_checked.setOnClickListener(v->{
      iv_checked.setSelected(!iv_checked.isSelected());
    });

    cancel.setOnClickListener(v->{
      dialog.dismiss();
      cancelCall.invoke();
    });

    confirm.setOnClickListener(v->{
      dialog.dismiss();
      confirmCall.invoke();
      // The preference is saved only on Confirm. Cancel leaves it unchanged even if the mark was
      // toggled. Save it after confirmCall.invoke() returns so the order runs under the old setting.
      QuickOrderSettings.setQuickOrderDoubleCheck(!iv_checked.isSelected());
    });

    dialog.show();
  }

  /**
   * Lock time choices in milliseconds, shown as minutes: 0 shows the every-time text, 300000 shows
   * 5 and 3600000 shows 60.
   */
  public static void showLockTimeSettingDialog(Activity activity,int selectedTime,Function call){
    List<Integer> timeArray = new ArrayList<>();
    timeArray.add(0);
    timeArray.add(300000);
    timeArray.add(600000);
    timeArray.add(1200000);
    timeArray.add(1800000);
    timeArray.add(3600000);
    showTimeDialog(activity,selectedTime,timeArray, call);
  }

  /**
   * Bottom sheet of time choices. A row matching selectedTime gets the primary color. Tapping a
   * row calls call with its value before the sheet closes.
   */
  public static void showTimeDialog(Activity activity, int selectedTime,List<Integer> timeArray,Function call){

    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_lock_time_setting)
        .create();

    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.windowAnimations = R.style.bottom_dialog_anim_style;
    dialog.getWindow().setGravity(Gravity.BOTTOM);

    View cancel = dialog.findViewById(R.id.tv_cancel);
    RecyclerView rv = dialog.findViewById(R.id.rv);
    rv.setLayoutManager(new LinearLayoutManager(activity));
    // Sorts timeArray in place, so the caller's list is reordered too.
    Collections.sort(timeArray);

    SlimAdapter.create()
        .register(R.layout.item_lock_time, Integer.class, (time, injector) -> {

          // time is unboxed for the comparison, so equal values match even when they are different
          // Integer objects.
          boolean isSelectedTime = time == selectedTime;
          // Minutes use integer division; for example, 90000 becomes 1.
          String timeOut = time > 0?String.format("%s %s", time / 60000,
              ResourceUtil.getStringFromTop(R.string.minutes)):ResourceUtil.getStringFromTop(R.string.every_time);

          injector.text(R.id.tv_time,timeOut);
          injector.textColor(R.id.tv_time,ResourceUtil.getColorFromTop(isSelectedTime?R.color.colorPrimary:R.color.dark_third_text_color));

          injector.clicked(R.id.tv_time, v -> {
            call.apply(time);
            dialog.dismiss();
          });

        }).attachTo(rv).updateData(timeArray);
    cancel.setOnClickListener(v -> {
      dialog.dismiss();
    });
    dialog.show();
  }

  /**
   * The same durations without 0, so there is no every-time option.
   */
  public static void showShortTimeDialog(Activity activity,int selectedTime,Function call){
    List<Integer> timeArray = new ArrayList<>();
    timeArray.add(300000);
    timeArray.add(600000);
    timeArray.add(1200000);
    timeArray.add(1800000);
    timeArray.add(3600000);
    showTimeDialog(activity,selectedTime,timeArray, call);
  }

  /**
   * Dialog titled with the tips string; its go_set button runs callback, and cancel only closes
   * because its callback is null.
   */
  public static void showSecurityCodeDialog(Activity activity, ConfirmCallback callback) {
    showTitledConfirmDialogInternal(activity, ResourceUtil.getStringFromTop(R.string.tips), ResourceUtil.getStringFromTop(R.string.settings_security_code_tip),
        ResourceUtil.getStringFromTop(R.string.go_set), callback, ResourceUtil.getStringFromTop(R.string.cancel), null, true);
  }

  /**
   * Grey market risk disclosure. createYXDialog shows the dialog with false for
   * canFinishOnTouchOutside. Confirm is enabled only while the read-tip box is checked, and its
   * starting state comes from the layout. Confirm sends the acceptance request, and
   * GreyRiskStatusCallback then closes the dialog and runs call.
   */
  public static void showGreyTradeRiskDialog(Activity activity, Function0 call) {
    YXDialog dialog = createYXDialog(activity,R.layout.grey_trade_risk_dialog, false);
    if (dialog == null) {
      return;
    }
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }

    android.view.WindowManager.LayoutParams lp = window.getAttributes();
    // The width is the screen width minus 32 dp on each side; for example, 1080 px at 3x density
    // gives 1080 - 192 = 888 px. It is applied with setAttributes after the dialog is already
    // showing.
    lp.width = UIUtil.getWindowScreenWidth(BaseApplication.get()) - UIUtil.dip2px(32) * 2;
    window.setAttributes(lp);

    //滚动风险内容
    TextView descTv = dialog.findViewById(R.id.desc_tv);
    // A scrolling movement method lets the long disclosure scroll inside the TextView.
    descTv.setMovementMethod(ScrollingMovementMethod.getInstance());
    String appName = ResourceUtil.getStringFromTop(R.string.app_name);
    descTv.setText(ResourceUtil.formatStringFromTop(R.string.grey_mkt_risk_disclosures_tip_pattern,appName));

    //取消
    dialog.findViewById(R.id.cancel_btn).setOnClickListener((v) -> {
      dialog.dismiss();
    });
    //确定
    TextView confirmBtn = dialog.findViewById(R.id.confirm_btn);
    confirmBtn.setOnClickListener((v) -> {
      updateGreyRiskStatus(activity,dialog,call,v);
    });
    //阅读风险提示
    CheckBox readTipCb = dialog.findViewById(R.id.read_tip_cb);
    //阅读风险提示单独textView 事件
    dialog.findViewById(R.id.checkbox_tv).setOnClickListener(v -> {
      // Tapping the separate label toggles the box, which fires the listener below.
      readTipCb.setChecked(!readTipCb.isChecked());
    });
    //已阅读风险提示监听
    readTipCb.setOnCheckedChangeListener((buttonView,isChecked)->{
      setViewEnabled(confirmBtn,buttonView,isChecked);
    });
  }

  /**
   * Only the first view is used; v is ignored.
   */
  private static void setViewEnabled(TextView view, View v, boolean enabled){
    view.setEnabled(enabled);
  }

  /**
   * The request is composed with WithLoading for this activity. On success, GreyRiskStatusCallback
   * sets the accepted bit, closes the dialog and runs call.
   */
  private static void updateGreyRiskStatus(Activity activity, YXDialog dialog, Function0 call, View v) {
    new UserLoader().updateGreyRiskStatus()
        .compose(new WithLoading<>(activity))
        .subscribe(new GreyRiskStatusCallback(dialog,call));
  }

  public static void showDomainSwitchDialog(BaseActivity baseActivity) {
    // Shown through the activity's support fragment manager with a null tag.
    DomainSwitchBottomDialog dialog = new DomainSwitchBottomDialog();
    dialog.show(baseActivity.getSupportFragmentManager(), null);
  }

  /**
   * The edit text is made focusable and focused before the input method is asked to show, because
   * showSoftInput acts on the view that has focus.
   */
  private static void showSoftKeyboard(AuthInputView inputView,Activity activity) {
    inputView.getEditText().setFocusable(true);
    inputView.getEditText().setFocusableInTouchMode(true);
    inputView.getEditText().requestFocus();
    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(inputView.getEditText(), InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Replaces the input with the clipboard text and moves the cursor to its end.
   */
  private static void pasteInviteCode(Activity mActivity,AuthInputView inputView,View v){
    String pasteText = Utils.getClipboardText(mActivity).toString();
    inputView.getEditText().setText(pasteText);
    inputView.getEditText().setSelection(pasteText.length());
  }

  /**
   * Every edit enables confirm only for non-empty text, and clears the previous error message and
   * border.
   */
  private static void onInviteTextChanged(View confirmBtn,TextView tvInviteCodeMsg,AuthInputView inputView,Editable s){
    confirmBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
    tvInviteCodeMsg.setVisibility(View.GONE);
    inputView.resetBorder();
  }

  /**
   * In both activation handlers the dialog closes before the callback runs.
   */
  private static void onActivateClick(YXDialog dialog, ConfirmCallback callback, View v){
    dialog.dismiss();
    if(callback!=null){
      callback.onConfirm();
    }
  }

  private static void onActivateReClick(YXDialog dialog, CancelCallback callback, View v){
    dialog.dismiss();
    if(callback!=null){
      callback.onCancel();
    }
  }


  /**
   * tv_service closes the dialog and runs callback, which must be non-null; tv_confirm only
   * closes.
   */
  public static void showSwitchDialog(Activity activity, String message, ConfirmCallback callback) {
    YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_fun_pwd_login_tip).create();

    TextView tv_content = dialog.findViewById(R.id.tv_content);
    View tv_service = dialog.findViewById(R.id.tv_service);
    View tv_confirm = dialog.findViewById(R.id.tv_confirm);
    tv_content.setText(message);

    tv_service.setOnClickListener(v -> {
      dialog.dismiss();
      callback.onConfirm();
    });

    tv_confirm.setOnClickListener(v -> {
      dialog.dismiss();
    });

    dialog.show();
  }

  /**
   * Bottom sheet list of name pairs: the first value is the row text and the second an optional
   * hint. A tap reports the row's position and its second value, not the shown text, and then
   * closes.
   */
  public static YXDialog showBottomTelDialog(Activity activity, List<NamePair> items, String title, MaterialDialog.ListCallback itemCallback) {
    if (activity != null && !activity.isFinishing()) {
      YXDialog dialog = YXDialog.newBuilder(activity)
          .layout(R.layout.bottom_tel_dialog)
          .cancelable(true)
          .create();

      WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.windowAnimations = R.style.bottom_dialog_anim_style;
      dialog.getWindow().setGravity(Gravity.BOTTOM);

      BaseApplication.get().getResources();
      //list
      RecyclerView recyclerView = dialog.getView(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      SlimAdapter.create().register(R.layout.bottom_dialog_item, new SlimInjector<NamePair>() {
        @Override
        public void onInject(NamePair data, IViewInjector injector) {
          // The last row hides its divider with GONE.
          if (injector.getItemPosition() == items.size() - 1) {
            injector.gone(R.id.divider_view);
          } else {
            injector.visible(R.id.divider_view);
          }
          injector.text(R.id.text_tv, data.getFirst());
          TextView hintTv = injector.findViewById(R.id.hint_tv);

          if (!TextUtils.isEmpty(data.getSecond())) {
            hintTv.setVisibility(View.VISIBLE);
            hintTv.setText(data.getSecond());
          } else {
            hintTv.setVisibility(View.GONE);
          }
          injector.itemView().setOnClickListener(v -> {
            if (itemCallback != null) {
              itemCallback.onSelection(null, injector.itemView(), injector.getItemPosition(), data.getSecond());
            }
            dialog.dismiss();
          });
        }
      }).attachTo(recyclerView).updateData(items);
      dialog.show();
      return dialog;
    }

    return null;
  }

  /**
   * Bottom sheet of string items; items must hold Strings, because rows bind as
   * SlimInjector<String>. The title and its divider show only when hasTitle is true. A tap reports
   * the position and the text with a null dialog and a null view, and then closes.
   */
  public static YXDialog showBottomImageDialog(Activity activity, List items, MaterialDialog.ListCallback itemCallback, boolean hasTitle,
      CharSequence title) {
    YXDialog dialog = YXDialog.newBuilder(activity)
        .layout(R.layout.bottom_image_dialog)
        .create();

    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.windowAnimations = R.style.bottom_dialog_anim_style;
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    if (hasTitle) {
      TextView tvTitle = dialog.getView(R.id.tittle_tv);
      tvTitle.setText(title);
      tvTitle.setVisibility(View.VISIBLE);
      dialog.getView(R.id.divider_view).setVisibility(View.VISIBLE);
    }
    //list
    RecyclerView recyclerView = dialog.getView(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    SlimAdapter.create().register(R.layout.dialog_item, new SlimInjector<String>() {
      @Override
      public void onInject(String data, IViewInjector injector) {
        injector.text(R.id.text_tv, data);
        // INVISIBLE hides the last row's divider while keeping that row the same height as the
        // others.
        if (injector.getItemPosition() == items.size() - 1) {
          injector.invisible(R.id.divider_view);
        } else {
          injector.visible(R.id.divider_view);
        }
        injector.clicked(R.id.item_view, v -> {
          if (itemCallback != null) {
            itemCallback.onSelection(null, null, injector.getItemPosition(), data);
          }
          dialog.dismiss();
        });
      }
    }).attachTo(recyclerView).updateData(items);
    dialog.show();
    return dialog;
  }


  /**
   * Confirm closes and then runs callback; cancel only closes.
   */
  public static void showCancelAllOrderDialog(Activity activity,Function0 callback){
    YXDialog dialog = YXDialog.newBuilder(activity)
        .layout(R.layout.dialog_cancel_all_order)
        .create();

    View cancel = dialog.findViewById(R.id.tv_cancel);
    View confirm = dialog.findViewById(R.id.tv_confirm);

    cancel.setOnClickListener(v->{dialog.dismiss();});

    confirm.setOnClickListener(v -> {
      dialog.dismiss();
      callback.invoke();
    });

    dialog.show();
  }


  /**
   * Cancelable activation prompt with two actions, each of which closes the dialog before its
   * callback.
   */
  public static YXDialog showAccountActivateDialog(Activity activity, String message, ConfirmCallback confirmCallback, CancelCallback cancelCallback){
    YXDialog dialog = YXDialog.newBuilder(activity)
        .layout(R.layout.dialog_activate)
        .cancelable(true)
        .create();

    TextView tvContent = dialog.getView(R.id.tv_content);
    TextView tvActivate = dialog.getView(R.id.tv_activate);
    TextView tvReactivate = dialog.getView(R.id.tv_re_activate);

    tvContent.setText(message);
    tvActivate.setOnClickListener(v -> onActivateClick(dialog,confirmCallback,v));
    tvReactivate.setOnClickListener(v -> onActivateReClick(dialog,cancelCallback,v));
    dialog.show();
    return dialog;
  }


  /**
   * Invite code bottom dialog. Confirm sends the code together with the user's uuid. On success
   * the code is stored as the parent invitation code, callback runs and the dialog closes. On
   * failure the dialog stays open with the error border and the server message.
   */
  public static void showInviteCodeDialog(Activity mActivity, ConfirmCallback callback) {
    YXDialog dialog = YXDialog.newBuilder(mActivity).layout(R.layout.dialog_invite_code_input).create();

    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.BOTTOM;
    dialog.getWindow().setAttributes(lp);

    //输入页面
    AuthInputView etInviteCode = dialog.findViewById(R.id.et_invite_code);
    //确定按钮
    View btConfirm = dialog.findViewById(R.id.bt_confirm);
    //邀请码错误提示
    TextView tvInviteCodeMsg = dialog.findViewById(R.id.tv_invite_code_msg);
    //粘贴
    View tvPaste = dialog.findViewById(R.id.tv_paste);
    //邀请码绑定 请求
    UserLoader userLoader = new UserLoader();


    //清除icon
    etInviteCode.getClearIv().setAlpha(0.0F);
    // Nothing has been typed yet, so confirm starts disabled; from here on the text listener
    // manages it.
    btConfirm.setEnabled(false);

    //添加输入监听
    etInviteCode.setAfterTextChangeListener(s -> {
      onInviteTextChanged(btConfirm,tvInviteCodeMsg,etInviteCode,s);
    });

    //粘贴
    tvPaste.setOnClickListener(v -> {
      pasteInviteCode(mActivity,etInviteCode,v);
    });

    //确定按钮
    btConfirm.setOnClickListener(v -> {
      String inviteCode = etInviteCode.getInputString();
      userLoader.bindingInviteRelation(inviteCode, String.valueOf(SingleManager.getUserInfo().getUuid()))
          .compose(new WithLoading<>(mActivity))
          .subscribe(mInvitationCodeResponse -> {
        handleInviteResponse(inviteCode, callback, dialog, etInviteCode, tvInviteCodeMsg, mInvitationCodeResponse);
      });
    });

    dialog.show();
    // A delay of 0 queues the keyboard request on the view's message queue, so it runs after
    // show() has returned.
    etInviteCode.getEditText().postDelayed(()->{
      showSoftKeyboard(etInviteCode,mActivity);
    },0);
  }

  /**
   * On success callback must be non-null, because it is called without a check, and it runs before
   * the dialog closes.
   */
  private static void handleInviteResponse(String inviteCode, ConfirmCallback callback, YXDialog dialog, AuthInputView inputView, TextView tvInviteCodeMsg, BaseResponse mInvitationCodeResponse) {
    if (mInvitationCodeResponse.isSuccess()) {
      SingleManager.getUserInfo().setParentInvitationCode(inviteCode);
      callback.onConfirm();
      dialog.dismiss();
    } else {
      inputView.showErrorBorder();
      tvInviteCodeMsg.setVisibility(View.VISIBLE);
      tvInviteCodeMsg.setText(mInvitationCodeResponse.getMsg());
    }
  }
}
