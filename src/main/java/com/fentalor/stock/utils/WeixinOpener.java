/*
 * Static helpers that launch stores, browsers and deep links through intents, pick rise, fall and
 * flat colours and icons, send banner and settings taps to screens, and resolve display strings.
 * The colour helpers read getLineColorHk() from SingleManager.getUserInfo() on every call, so a
 * changed setting shows on the next lookup. Some helpers test for 1 and others for 2, so any other
 * value follows each method's default branch. Banner taps go from showBanner to showAdBanner to
 * handleBanner. Link taps go from jumpWithUrl to handleJump, which may detour through the login
 * screen and then call itself again.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import router.AppRouter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.log.YXLog;

import java.util.List;

/**
 * 涨跌颜色取自 getLineColorHk()
 * 1 红涨绿跌
 * 2 绿涨红跌
 */
@SuppressWarnings("unused")
public abstract class WeixinOpener {

    /**
     * 检测是否安装了指定包名的软件
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        // Walks the list returned for flag 0 and stops at the first exact name match; it returns
        // false when nothing matches.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (TextUtils.equals(info.packageName, pkgName))
                return true;
        }
        return false;
    }

    /**
     * 是否是华为渠道
     */
    public static boolean isHuaweiChannel() {
        // The channel must equal this string exactly, so any difference in case or spacing counts
        // as another channel.
        return TextUtils.equals(Global.getChannel(), "huaweiplay");
    }

    public static boolean openGooglePlay(Activity activity, String pkg) {
        String url = "https://play.google.com/store/apps/details?id=" + pkg;
        try {
            // The store package is fixed on the intent, so if that app can't be started,
            // startActivity throws and the method returns false instead of using another handler.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            YXLog.e("GOOGLEAPI", e);
            return false;
        }
    }


    /**
     * 交易对连接是否为打开新股中心
     *
     * @param uri 交易连接
     * @return 是否是新股中心
     */
    public static boolean isIpoCenterLink(String uri) {
        // uri must be non-null, because a switch on a null String throws NullPointerException.
        // Only the exact IPO-centre link returns true.
        switch (uri) {
            case "fentaLor-goto://ipo_center":
                return true;
            default:
                return false;
        }
    }


    /**
     * @return 始终为 true
     */
    public static boolean isAllowed() {
        return true;
    }

    /**
     * @return 始终为 false
     */
    public static boolean isDisabled() {
        return false;
    }


    /**
     * 华为
     */
    public static void openHuaweiMarket(Context context, String pkg, Runnable r) {
        try {
            // The fallback r runs when pkg is empty and also when starting the market app throws
            // anything, so r must be non-null in both paths.
            if (Check.isEmpty(pkg)) {
                r.run();
                return;
            } else {
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.huawei.appmarket");
                // NEW_TASK lets this start from a non-Activity context, such as the application,
                // which Android otherwise refuses.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (Throwable t) {
            r.run();
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // A failure to start, such as no app handling the URI, is logged here instead of reaching
        // the caller.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            YXLog.e("YXUtils", ex);
        }
    }

    /**
     * 指标背景
     * 1 红涨绿跌
     * 2 绿涨红跌
     *
     * @param val
     */
    public static Drawable getPriceBackground(double val) {
        Context context = BaseApplication.get();
        int color = R.drawable.shape_bg_stock_price_flat;
        int hk_all_color = SingleManager.getUserInfo().getLineColorHk();
        // Zero always gives the flat style. Otherwise the sign and getLineColorHk() choose; only a
        // setting of exactly 2 (green rise) takes the first option, and every other value takes the
        // second, as the rise and fall arrows do.
        if (val < 0) {
            color = hk_all_color == 2 ? R.drawable.shape_bg_stock_price_rise : R.drawable.shape_bg_stock_price_fall;
        } else if (val == 0) {
            color = R.drawable.shape_bg_stock_price_flat;
        } else {
            color = hk_all_color == 2 ? R.drawable.shape_bg_stock_price_fall : R.drawable.shape_bg_stock_price_rise;
        }
        return ResourceUtil.getDrawable(context, color);
    }

    /**
     * Uses the same sign-and-setting rule as getPriceBackground but returns the drawable id
     * unresolved. NaN fails both the < 0 and == 0 tests and so takes the positive branch, while
     * -0.0 equals 0 and counts as flat.
     */
    public static int getPriceBgRes(double val) {
        int color = R.drawable.bg_stock_price_flat;
        int hk_all_color = SingleManager.getUserInfo().getLineColorHk();
        if (val < 0) {
            color = hk_all_color == 2 ? R.drawable.bg_stock_price_rise : R.drawable.bg_stock_price_fall;
        } else if (val == 0) {
            color = R.drawable.bg_stock_price_flat;
        } else {
            color = hk_all_color == 2 ? R.drawable.bg_stock_price_fall : R.drawable.bg_stock_price_rise;
        }
        return color;
    }

    /**
     * Resolves a text colour by the same rule. With a setting of 2, -1.5 maps to R.color.rise and
     * 1.5 to R.color.fall; with 1 or any other value the two swap, and 0 always gives
     * R.color.flat.
     */
    public static int getPriceColor(Context context, double val) {
        int color = R.color.flat;
        int hk_all_color = SingleManager.getUserInfo().getLineColorHk();
        if (val < 0) {
            color = hk_all_color == 2 ? R.color.rise : R.color.fall;
        } else if (val == 0) {
            color = R.color.flat;
        } else {
            color = hk_all_color == 2 ? R.color.fall : R.color.rise;
        }
        return ResourceUtil.getColor(context, color);
    }

    /**
     * Ignores price direction: a setting of 1 gives R.color.fall and every other setting gives
     * R.color.rise, resolved against the application context.
     */
    public static int getFallColor() {
        int color = R.color.fall;
        int hk_all_color = SingleManager.getUserInfo().getLineColorHk();
        if (hk_all_color == 1) {
            color = R.color.fall;
        } else {
            color = R.color.rise;
        }
        return ResourceUtil.getColor(BaseApplication.get(), color);
    }

    /**
     * Ignores price direction: 1 gives R.color.rise and any other value gives R.color.fall.
     * getReversePriceColorRes returns the opposite id, and getAppPriceColor returns the resolved
     * colour of this same mapping.
     */
    public static int getPriceColorRes() {
        int color = R.color.fall;
        int hk_all_color = SingleManager.getUserInfo().getLineColorHk();
        if (hk_all_color == 1) {
            color = R.color.rise;
        } else {
            color = R.color.fall;
        }
        return color;
    }

    public static int getReversePriceColorRes() {
        int color = R.color.fall;
        int hk_all_color = SingleManager.getUserInfo().getLineColorHk();
        if (hk_all_color == 1) {
            color = R.color.fall;
        } else {
            color = R.color.rise;
        }
        return color;
    }

    public static int getPriceTextColor(double val) {
        // Resolves against the application context, so callers need no Activity at hand.
        return getPriceColor(BaseApplication.get(), val);
    }

    public static void setPriceTextColor(double val, TextView textView) {
        textView.setTextColor(getPriceTextColor(val));
    }

    /**
     * value serves both as the jump target and as the title passed to the detail screens.
     */
    public static void showBanner(Context context, int type, String value) {
        showAdBanner(context, type, value, value);
    }

    /**
     * 所有的AppBanner广告都从这里跳转.
     */
    public static void showAdBanner(Context context, int type, String value, String title) {
        // The tracking tag is fixed to "ad_banner", so every ad banner reaches handleBanner with
        // the same tag.
        handleBanner(context, type, value, title, "ad_banner");
    }

    /**
     * A null context returns at once. Types 1 and 2 open the detail screen with that type number,
     * title and trackTag, but value is not passed. Type 5 routes value through AppRouter, type 3
     * opens it in the in-app web view, and type 4 hands it to whatever handles ACTION_VIEW. Types
     * 0 and any unknown number only log, and types 3 to 5 do nothing when value is empty.
     */
    public static void handleBanner(Context context, int type, String value, String title, String trackTag) {
        if (context == null) {
            return;
        }
        if (type == 0) {
            YXLog.w("YXUtils", "\u9ed8\u8ba4Banner\u7c7b\u578b");
        } else if (type == 1) {
            InfoDetailActivity.start(context, "", 1, title, null, trackTag);
        } else if (type == 2) {
            InfoDetailActivity.start(context, "", 2, title, null, trackTag);
        } else if (type == 5) {
            YXLog.i("YXUtils", "banner\u7c7b\u578b\u4e3a\u8df3\u8f6c\u539f\u751f:" + value);
            if (!TextUtils.isEmpty(value)) {
                AppRouter.open(context, value);
            }
        } else if (type == 3) {
            YXLog.i("YXUtils", "banner\u7c7b\u578b\u4e3a\u5185\u90e8H5\u9875:" + value);
            if (!TextUtils.isEmpty(value)) {
                CommonWebViewActivity.start(context, "", value);
            }
        } else if (type == 4) {
            // 使用自带浏览器打开
            YXLog.i("YXUtils", "banner\u7c7b\u578b\u4e3a\u5916\u90e8H5\u9875:" + value);
            if (!TextUtils.isEmpty(value)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(value));
                intent.setAction(Intent.ACTION_VIEW);
                // Only ActivityNotFoundException is caught, so any other exception from
                // startActivity reaches the caller.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    YXLog.e("YXUtils", ex);
                }
            }
        } else {
            YXLog.e("YXUtils", "\u5176\u4ed6\u672a\u77e5\u7684banner\u7c7b\u578b");
        }
    }

    public static void jumpWithUrl(Context context, int type, String url) {
        // Only the IPO-centre link requires login; every other url jumps at once, even when the
        // user is logged out.
        boolean isIpoCenter = isIpoCenterLink(url);
        handleJump(context, type, url, isIpoCenter);
    }

    public static void handleJump(Context context, int type, String value, boolean needLogin) {
        // Contexts that are not a BaseActivity, including the application context, return
        // silently; the login detour needs BaseActivity's result callback.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) context;
        // 需要登录时先跳转登录页，登录成功后重新跳转
        if (needLogin && !SingleManager.getUserInfo().isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            // The callback captures the original type and value, so a successful login replays the
            // same jump; a cancelled or failed login leads to nothing further.
            activity.startActivityForResult(intent, (activity1, requestCode1, resultCode, data) -> onLoginResult(context, type, value, needLogin, activity1, requestCode1, resultCode, data));
            return;
        }
        // A type matching none of the three JUMP_ constants falls through without any action or
        // log. openInExplorer repeats the empty check and also checks the Activity's lifecycle.
        if (type == UserUIConfigResponse.JUMP_EXPLORER) {
            YXLog.i("YXUtils", "setting\u7c7b\u578b\u4e3a\u5916\u90e8\u6d4f\u89c8\u5668\u9875\uff1a" + value);
            if (!TextUtils.isEmpty(value)) {
                openInExplorer(activity, value);
            }
        } else if (type == UserUIConfigResponse.JUMP_APP) {
            YXLog.i("YXUtils", "setting\u7c7b\u578b\u4e3a\u8df3\u8f6c\u539f\u751f:" + value);
            if (!TextUtils.isEmpty(value)) {
                AppRouter.open(context, value);
            }
        } else if (type == UserUIConfigResponse.JUMP_H5) {
            YXLog.i("YXUtils", "setting\u7c7b\u578b\u4e3a\u5185\u90e8H5\u9875:" + value);
            if (!TextUtils.isEmpty(value)) {
                CommonWebViewActivity.start(context, "", value);
            }
        }
    }

    private static void onLoginResult(Context context, int type, String value, boolean needLogin, BaseActivity baseActivity, int requestCode, int resultCode, Intent result) {
        // Both RESULT_OK and the stored login state must hold. The re-entered handleJump still has
        // needLogin set, but now passes the login gate, so there is at most one detour.
        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
            handleJump(context, type, value, needLogin);
        }
    }

    private static void onBerichNotFound(Activity context) {
    }

    /**
     * Tests for 1: a setting of 1 gives the red rise tick, and any other value, including 2, gives
     * the green one.
     */
    public static int getTickRiseIcon() {
        return SingleManager.getUserInfo().getLineColorHk() == 1 ? R.drawable.ic_tick_rise_red : R.drawable.ic_tick_rise_green;
    }

    /**
     * Mirrors getTickRiseIcon: 1 gives the green fall tick, and any other value gives the red one.
     */
    public static int getTickFallIcon() {
        return SingleManager.getUserInfo().getLineColorHk() == 1 ? R.drawable.ic_tick_fall_green : R.drawable.ic_tick_fall_red;
    }

    public static Drawable getPriceRiseIcon() {
        // Tests for 2 instead: 2 gives the green rise arrow, and any other value gives the red
        // one, resolved through ResourceUtil.getTopDrawable.
        int res = SingleManager.getUserInfo().getLineColorHk() == 2 ? R.drawable.ic_price_rise_green : R.drawable.ic_price_rise_red;

        return ResourceUtil.getTopDrawable(res);
    }

    public static Drawable getPriceFallIcon() {
        // 2 gives the red fall arrow, and any other value gives the green one.
        int res = SingleManager.getUserInfo().getLineColorHk() == 2 ? R.drawable.ic_price_fall_red : R.drawable.ic_price_fall_green;

        return ResourceUtil.getTopDrawable(res);
    }

    /**
     * 显示货币名称
     *
     * @param currencyType 货币类型
     */
    public static String getCurrencyName(Context context, int currencyType) {
        String broker = "--";
        // Codes 0, 1 and 2 map to the yuan, US dollar and HK dollar strings; any other code keeps
        // the "--" placeholder.
        switch (currencyType) {
            case 0:
                broker = ResourceUtil.getString(context, R.string.chinese_yuan);
                break;
            case 2:
                broker = ResourceUtil.getString(context, R.string.hk_dollar);
                break;
            case 1:
                broker = ResourceUtil.getString(context, R.string.us_dollar);
                break;
        }
        return broker;
    }

    public static boolean openOwnAppStore(Activity activity) {
        // Opens the listing for this app's own package, so the result is false whenever the store
        // app cannot be started.
        String packageName = activity.getPackageName();
        return openGooglePlay(activity, packageName);
    }

    public static void openMarketingQuotes(Activity activity) {
        CommonWebViewActivity.start(activity, "",
                HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index"));
    }

    public static void openMarketQuotes(Activity activity, String market) {
        // market is appended after the "#/index" fragment, so by URI rules it belongs to the
        // fragment, not to the query string.
        CommonWebViewActivity.start(activity, "",
                HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=" + market);
    }

    /**
     * Opens the course page through a deep link.
     */
    public static void openBerichApp(Activity context) {
        // Returns without launching when the Activity is null, finishing or destroyed.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        // The intent carries only data and no action. Every throwable is caught and logged, and a
        // missing handler is also passed to onBerichNotFound.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("fentaLor-goto://berich.stock.app/main?tag=course"));
            context.startActivity(intent);
        } catch (Throwable t) {
            YXLog.e("launch Beerich Error", t);
            if (t instanceof ActivityNotFoundException) {
                onBerichNotFound(context);
            }
        }
    }

    public static boolean isHuaweiMarketInstalled(Context context) {
        return WeixinOpener.isPackageInstalled(context, "com.huawei.appmarket");
    }

    public static int getAppPriceColor() {
        int res = SingleManager.getUserInfo().getLineColorHk() == 1 ? R.color.rise : R.color.fall;
        return ResourceUtil.getColor(BaseApplication.get(), res);
    }

    public static String getOrDefault(String text, String defaultText) {
        // Null and empty text both get defaultText; a non-empty string is returned as-is, even if
        // it is only whitespace.
        if (TextUtils.isEmpty(text)) {
            return defaultText;
        }
        return text;
    }

    public static String getTextOrDefault(String text, int strId) {
        // The resource string is looked up even when text is non-empty and the default goes
        // unused.
        return getOrDefault(text, ResourceUtil.getStringFromTop(strId));
    }

    public static String getMarketTitle(String marketOrTheme, String tradeKey) {
        // tradeKey must be non-null, because a switch on a null String throws
        // NullPointerException; an unknown key gives an empty title.
        switch (tradeKey) {
            case "HS_ALL":
                return ResourceUtil.getStringFromTop(R.string.hs_all);
            case "MAIN_ALL":
                return ResourceUtil.getStringFromTop(R.string.mainboard_all);
            case "GEM_ALL":
                return ResourceUtil.getStringFromTop(R.string.gem_all);
            case "CONCEPT_ALL":
                // Only this key depends on marketOrTheme: exactly "hs" picks panel_concept, and
                // any other value, including null, picks concept_all.
                return ResourceUtil.getStringFromTop(
                        TextUtils.equals(marketOrTheme, "hs")
                                ? R.string.panel_concept
                                : R.string.concept_all);
            case "STAR_ALL":
                return ResourceUtil.getStringFromTop(R.string.star_all);
            case "NEW_ALL":
                return ResourceUtil.getStringFromTop(R.string.ipo_center);
            case "HOTETFSECOND_EBK001":
                return ResourceUtil.getStringFromTop(R.string.hot_etf);
            case "HK_ALL":
                return ResourceUtil.getStringFromTop(R.string.hk_all);
            case "MKTETF_ALL":
                return ResourceUtil.getStringFromTop(R.string.hk_etf);
            case "US_ALL":
                return ResourceUtil.getStringFromTop(R.string.us_all);
            case "DAILYFUNDING_ALL":
                return ResourceUtil.getStringFromTop(R.string.margin_daily);
            case "CONNECT_ALL":
                return ResourceUtil.getStringFromTop(R.string.hs_shares_all);
            case "INDUSTRY_ALL":
                return ResourceUtil.getStringFromTop(R.string.hot_industry);
            default:
                return "";
        }
    }

    public static void openInExplorer(Activity activity, String link) {
        // Returns quietly for a null, finishing or destroyed Activity or an empty link. Any
        // failure to start, including having no browser, is logged instead of thrown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(link)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(link));
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        } catch (Throwable t) {
            YXLog.e("open explorer Error", t);
        }
    }
}
