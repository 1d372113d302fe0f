/*
 * Builds a resource name from the asset type and resolves it at runtime with getIdentifier; no
 * context or an empty type gives null.
 */
package fund;

import android.content.Context;
import android.text.TextUtils;

import com.yx.basic.base.BaseApplication;

import java.util.Locale;

/** Display names of fund asset types: string resource fund_asset_type_&lt;type&gt;; null when there is none. */
public final class FundAssetTypeNames {
    private FundAssetTypeNames() {
    }

    public static String getName(String assetType) {
        Context context = BaseApplication.get();
        if (context == null || TextUtils.isEmpty(assetType)) {
            return null;
        }
        // E.g. " Equity-Fund " becomes fund_asset_type_equity_fund: trimmed, lower-cased, and
        // every other char than a-z or 0-9 turned into an underscore.
        String key = "fund_asset_type_" + assetType.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when no such string exists.
        return id == 0 ? null : context.getString(id);
    }
}
