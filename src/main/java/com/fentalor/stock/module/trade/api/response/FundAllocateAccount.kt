/*
 * Extension that returns an allocate account's fundAccount as a String.
 */
package com.fentalor.stock.module.trade.api.response

fun FundAllocateInfoResponse.FundAllocateAccount.fundAccountOf(): String {
    return this.fundAccount
}
