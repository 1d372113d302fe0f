/*
 * Holds one list row for an asset account, tagged with its view type. Today's order-deal response
 * and its calculation are optional and assigned after construction.
 */
package trade.holdings

import com.fentalor.stock.module.trade.api.response.OrderDealCalc
import com.fentalor.stock.module.trade.api.response.TodayOrderDealResp
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import recycler.ItemTypeProvider

class HoldOrderItem(override val itemType: Int, val assetAccount: AssetAccount) : ItemTypeProvider {
    var todayOrderDealResp: TodayOrderDealResp? = null
    var orderDealCalc: OrderDealCalc? = null

    companion object
}
