/*
 * Turns a URL into an Intent and starts it. open sends http and https addresses straight to the
 * web view screen, and sends everything else through buildIntent. buildIntent hands the app's own
 * scheme to MainActivity unchanged. For the goto scheme it reads the host as the route name, then
 * maps that route to a screen class or to a MainActivity URI. The routed screens are named by
 * class string, so a route compiles even when that screen is absent.
 */
package router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;


import app.shell.StockSchemeRouter;
import com.yx.basic.common.GotoNativeTools;

/**
 * Opens the screen an in-app goto URL ("fentaLor-goto://route?query") names. Main tabs
 * (main_trade, main_optstocks, ...) and web pages go through MainActivity's scheme handling;
 * plain web addresses open in the web view; the app's own scheme is handed to MainActivity.
 */
public class AppRouter implements GotoNativeTools {
    public static final String SCHEME = "fentaLor-goto";
    private static final String TAG = "AppRouter";

    /** The goto URL of a route name. */
    @Override
    public String createUrl(String route) {
        return SCHEME + "://" + route;
    }

    @Override
    public void startActivity(Activity activity, String url) {
        open(activity, url);
    }

    public static void open(Context context, String url) {
        // A null context or an empty URL is ignored quietly, with no log and no exception.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Web addresses are handled before buildIntent, which returns null for them unless
        // StockSchemeRouter accepts the scheme. The web view gets an empty title and a visible
        // title bar.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Intent web = screen(context, "com.fentalor.stock.module.web.CommonWebViewActivity")
                    .putExtra("key_title", "").putExtra("key_url", url).putExtra("key_titlebar_visible", true);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(web);
            return;
        }
        Intent intent = buildIntent(context, url);
        if (intent == null) {
            // An unknown route or scheme only logs a warning, so a caller cannot tell a failed
            // open from a successful one.
            Log.w(TAG, "no screen for " + url);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * openUrl, navigate and launch are all plain aliases of open.
     */
    public static void openUrl(Context context, String url) {
        open(context, url);
    }

    public static void navigate(Context context, String url) {
        open(context, url);
    }

    public static void launch(Context context, String url) {
        open(context, url);
    }

    /** The intent that opens the screen of a goto URL, or null when no screen has that route. */
    public static Intent buildIntent(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // The app's own scheme is forwarded as is, so MainActivity does the routing.
        if (StockSchemeRouter.isValidScheme(uri.getScheme())) {
            return mainIntent(context, uri);
        }
        if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // The host is the route name. A URL with no host becomes "", which matches no case and
        // gives null.
        String route = uri.getHost() == null ? "" : uri.getHost();
        String market = uri.getQueryParameter("market");
        if (route.startsWith("main_")) {
            return mainIntent(context, Uri.parse(StockSchemeRouter.getBaseUri() + "/main?tag=" + route.substring(5)));
        }
        switch (route) {
            case "webview":
                // The page to show is the url query parameter. Without it there is nothing to
                // open, so the result is null.
                String page = uri.getQueryParameter("url");
                if (TextUtils.isEmpty(page)) {
                    return null;
                }
                // buildUpon().path replaces any path of the base URI with /h5_page. The page
                // address goes in as an encoded query parameter.
                return mainIntent(context, Uri.parse(StockSchemeRouter.getBaseUri()).buildUpon()
                        .path("/h5_page").appendQueryParameter("url", page).build());
            case "user_login":
                return screen(context, "com.fentalor.stock.module.user.LoginActivity");
            case "ipo_center":
                return screen(context, "com.fentalor.stock.module.quote.market.NewStockCenterActivity");
            case "option_search":
                return screen(context, "com.fentalor.stock.module.option.OptionSearchActivity");
            case "currency_exchange":
                // market may be null here, and then the extra is put as null.
                return screen(context, "com.fentalor.stock.module.trade.exchange.CurrencyExchangeActivity").putExtra("market", market);
            case "adr":
                return screen(context, "com.fentalor.stock.module.quote.market.AdrRankActivity");
            case "hk_etf":
                return screen(context, "com.fentalor.stock.module.quote.market.HkEtfRankActivity");
            case "intraday_stocks":
                return screen(context, "com.fentalor.stock.module.quote.optional.OptIntradayStockActivity").putExtra("argMarket", market);
            case "stock_screener":
                return screen(context, "com.fentalor.stock.module.quote.stockpicker.StockPickerActivity").putExtra("key_market", market);
            case "range_rank":
                return screen(context, "com.fentalor.stock.module.quote.market.RangeRankActivity").putExtra("market", market);
            case "pre_after_rank":
                return screen(context, "com.fentalor.stock.module.quote.market.PreAfterStockActivity");
            case "market_rank":
                // The market defaults to "hk" when the URL names none. The rankCode parameter is
                // passed on under the extra name "platecode".
                return screen(context, "com.fentalor.stock.module.quote.market.StockRankListActivity")
                        .putExtra("market", TextUtils.isEmpty(market) ? "hk" : market)
                        .putExtra("platecode", uri.getQueryParameter("rankCode"));
            default:
                return null;
        }
    }

    /** Screens are named by class, so a route needs only the screen's registration, not its class. */
    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    private static Intent mainIntent(Context context, Uri data) {
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task: it finishes the
        // screens above it and delivers this intent to that instance instead of stacking a second
        // one.
        Intent intent = screen(context, "com.fentalor.stock.enter.MainActivity");
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
