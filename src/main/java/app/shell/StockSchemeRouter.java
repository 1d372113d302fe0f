/*
 * Builds and dispatches deep links for the app's custom schemes. handleUri first filters by scheme
 * and host and records every accepted uri. It then switches on the path to select a MainActivity
 * tab or start a screen, reading arguments from query parameters. Accepted links return true even
 * when the path is unknown or parameters are missing, so false only means the uri was not for this
 * app. buildUri produces links on the base scheme and host that this router accepts.
 */
package app.shell;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.hold.model.AccountTypes;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.module.user.MineCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.TradeUtils;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

public abstract class StockSchemeRouter {
    public static Uri buildUri(String path, KeyValue... queryParams) {
        final Uri.Builder builder = Uri.parse(getBaseUri()).buildUpon();
        builder.path(path);
        if (queryParams.length > 0) {
            for (KeyValue kv : queryParams) {
                builder.appendQueryParameter((String) kv.mKey, (String) kv.mValue);
            }
        }
        return builder.build();
    }

    public static String getBaseUri() {
        return "tradeapp-hk://stock.example";
    }

    /**
     * @return true if the uri uses this app's scheme and host, false otherwise
     */
    public static boolean handleUri(MainActivity activity, Uri uri) {
        if (uri == null || !isValidScheme(uri.getScheme())) {
            return false;
        }

        if (!isValidHost(uri.getHost())) {
            YXLog.e("YXStockScheme", "host:" + uri.getHost() + " is not find!");
            return false;
        }
        // Recording happens before path dispatch, so links with an empty or unknown path are
        // recorded too.
        SingleManager.getSchemeRecord().record(uri);

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            YXLog.i("YXStockScheme", "only start app");
            return true;
        }
        switch (path) {
            case "/main": {
                String tag = uri.getQueryParameter("tag");
                if (Check.isNotEmpty(tag)) {
                    // Each tag maps to a fixed tab index, and the tag itself is passed along. "me"
                    // opens a screen instead of a tab, and unknown tags do nothing.
                    switch (tag) {
                        case "info":
                            activity.selectTab(2, tag);
                            break;
                        case "fund":
                            activity.selectTab(5, tag);
                            break;
                        case "hsmarket":
                        case "usmarket":
                        case "hkmarket":
                        case "market_warrants":
                        case "market":
                            activity.selectTab(1, tag);
                            break;
                        case "optstocks":
                            activity.selectTab(0, tag);
                            break;
                        case "trade":
                        case "trade_cryptos":
                            activity.selectTab(3, tag);
                            break;
                        case "me":
                            MineCenterActivity.start(activity);
                            break;
                    }

                }
                break;
            }
            case "/stock_detail": {
                String market = uri.getQueryParameter("market");
                String code = uri.getQueryParameter("code");
                if (Check.isNotEmpty(market) && Check.isNotEmpty(code)) {
                    StockDetailActivity.startActivity(activity, market, code);
                }
                break;
            }
            case "/stock_trade": {
                String market = uri.getQueryParameter("market");
                String code = uri.getQueryParameter("code");
                // A missing market defaults to "hk", while code is passed as is; the trade screen
                // launches only if newStock returns a stock.
                final Stock stock = Stock.newStock(Check.isEmpty(market) ? "hk" : market, code);
                if (stock != null) {
                    TradeOrderActivity.Companion.launchBasic(activity, stock);
                }
                break;
            }
            case "/ipo_center":
                activity.startActivity(new Intent(activity, NewStockCenterActivity.class));
                break;
            case "/h5_page":
                String title = uri.getQueryParameter("title");
                final String targetUrl = uri.getQueryParameter("url");
                final String titleBarVisible = uri.getQueryParameter("titleBarVisible");
                // Outside debug builds, only https URLs open. With titleBarVisible "false" in any
                // letter case the page has no title bar; any other value, or none, shows the
                // title.
                if (Check.isNotEmpty(targetUrl) && Utils.isValidWebUrl(targetUrl)) {
                    if (Global.isDebugBuildMode() || targetUrl.startsWith("https://")) {
                        if ("false".equalsIgnoreCase(titleBarVisible)) {
                            CommonWebViewActivity.startNoTitleBar(activity, targetUrl);
                        } else {
                            CommonWebViewActivity.startWithTitle(activity, title, targetUrl);
                        }
                    }
                }
                break;
            case "/holding_record": {
                String market = uri.getQueryParameter("market");
                // Market matching here is case-sensitive. Anything other than "hs" or "us",
                // including null, falls back to the hk tab.
                String mTab = "hk";
                if ("hs".equals(market)) {
                    mTab = "hs";
                } else if ("us".equals(market)) {
                    mTab = "us";
                }
                TradeUtils.setFragmentTab(mTab, "frag_hold");
                activity.selectTab(3, "trade");
                break;
            }
            case "/order_record": {
                String market = uri.getQueryParameter("market");
                // Later checks override the first choice, case-insensitively. "us" gives the US
                // account, "hk" or any unknown or null market gives HK, "hs" gives HS, and
                // "usoption" gives US options. The raw market string is still passed on.
                AssetAccount account = "us".equalsIgnoreCase(market) ? AccountTypes.getUs() : AccountTypes.getHk();
                if ("hk".equalsIgnoreCase(market)) {
                    account = AccountTypes.getHk();
                }
                if ("hs".equalsIgnoreCase(market)) {
                    account = AccountTypes.getHs();
                }
                if ("usoption".equalsIgnoreCase(market)) {
                    account = AccountTypes.getUsOption();
                }
                AllOrderActivity.start(activity, market, AllOrderActivity.OrderMode.ORDER, account);
                break;
            }
            default:
                // Unknown paths are only logged; the method still returns true.
                YXLog.e("YXStockScheme", "path:" + path + " is not find!");
        }
        return true;
    }

    public static boolean isValidScheme(String scheme) {
        // Exact, case-sensitive match against the two accepted schemes.
        return "tradeapp-hk".equals(scheme) || "tradeapp".equals(scheme);
    }

    public static boolean isValidHost(String host) {
        // Exact match against the two accepted hosts.
        return "stock.example".equals(host) || "links.example".equals(host);
    }
}
