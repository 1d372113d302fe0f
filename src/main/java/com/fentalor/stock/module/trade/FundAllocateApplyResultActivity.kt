/*
 * Shows the outcome of a fund transfer between accounts, using the response the launching screen
 * passes in. onCreate reads that result, formats the amount and fee with two decimals, appends the
 * currency label and fills the views. The records link opens a web page of transfer records, and
 * the finish button closes the screen.
 */
package com.fentalor.stock.module.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundAllocateApplyResultBinding
import com.fentalor.stock.module.trade.api.response.ApplyAllocateResponse
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TradeUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.HttpDomainPath

import java.text.DecimalFormat

class FundAllocateApplyResultActivity : BaseBindActivity<ActivityFundAllocateApplyResultBinding>() {

    private val amountFormat = DecimalFormat("#,##0.00")
    /**
     * Resolved on first use in onCreate; a missing extra or another type throws, so launching
     * through start is required.
     */
    private val result by lazy { intent.getParcelableExtra<Parcelable>("PARAMS_RESULT")!! as ApplyAllocateResponse }

    /**
     * Returns the number unchanged; the account type is ignored.
     */
    private fun accountNumber(accountType: String, accountNo: String): String {
        return accountNo
    }

    private fun onRecordsClick() {
        CommonWebViewActivity.start(
            this,
            ResUtils.getString(R.string.funds_transfer_records),
            HttpDomainPath.buildWebUrl("/hqzx/market/fund-transfer-record.html")
        )
    }

    private fun onBackClick() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.tvRecords.setOnClickListener { onRecordsClick() }
        mViewBinding.btnFinish.setOnClickListener { onBackClick() }
        val currencyLabel = TradeUtils.getCurrencyLabel(result.moneyType)
        val fromAccount = accountNumber(result.outAccountType, result.outAccountNo)
        val toAccount = accountNumber(result.inAccountType, result.inAccountNo)
        // Text that does not parse shows as 0.00, and 1234.5 shows as 1,234.50.
        val amount = amountFormat.format(result.amount.toDoubleOrNull() ?: 0.0)
        val fee = amountFormat.format(result.feeAmount.toDoubleOrNull() ?: 0.0)
        mViewBinding.tvOutAccount.text = fromAccount
        mViewBinding.tvInAccount.text = toAccount
        // The currency label is appended with no space between.
        mViewBinding.tvAmount.text = amount + currencyLabel
        mViewBinding.tvFee.text = fee + currencyLabel
    }

    companion object {
        /**
         * Stores the result under the same key the lazy property reads.
         */
        fun start(context: Context, result: ApplyAllocateResponse) {
            val intent = Intent(context, FundAllocateApplyResultActivity::class.java)
                .putExtra("PARAMS_RESULT", result)
            context.startActivity(intent)
        }
    }

}
