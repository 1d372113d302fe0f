/*
 * Same flow as DoubleVerifyTokenFragment: arguments built by newInstance become params in
 * initView, and the button is enabled only while the input is non-empty. On a throttled click the
 * input goes to verifyToken when params.plainInput is true, and otherwise to verifyPassword as its
 * md5. It uses no view model, so the input only ever holds what the user typed.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.fentalor.stock.databinding.FragmentDoubleVerifyTokenPwdBinding
import com.fentalor.stock.utils.md5
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.rx.NextObserver
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class DoubleVerifyTokenPwdFragment : BaseFragment() {
    /**
     * Throws ClassCastException if mActivity is not a BaseActivity.
     */
    private fun getBaseActivity() : BaseActivity {
        return mActivity as BaseActivity
    }

    /**
     * Set in onCreateView; any earlier access throws.
     */
    private lateinit var viewBinding: FragmentDoubleVerifyTokenPwdBinding
    private lateinit var params: VerifyParams

    private fun initView() {
        // Must run after onCreateView because it reads arguments and viewBinding together.
        params = SendTypeDialog.instance.parseParams(arguments)
        viewBinding.inputView.setAfterTextChangeListener { updateLoginButton() }
        // Clicks within 300 ms of an accepted one are ignored, which prevents duplicate
        // verification calls.
        viewBinding.btnLogin.clicks()
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    if (params.plainInput) {
                        SendTypeDialog.instance.verifyToken(getBaseActivity(), params, viewBinding.inputView.inputString)
                    } else {
                        // Only this path hashes the input; the plain-input branch sends the text
                        // as typed.
                        SendTypeDialog.instance.verifyPassword(getBaseActivity(), params, viewBinding.inputView.inputString.md5())
                    }
                }
            })
    }

    private fun updateLoginButton() {
        val values = viewBinding.inputView.inputString
        // Whitespace-only input counts as non-empty.
        viewBinding.btnLogin.isEnabled = !TextUtils.isEmpty(values)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        viewBinding = FragmentDoubleVerifyTokenPwdBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {

        /**
         * The keys match those in DoubleVerifyTokenFragment.newInstance, and both fragments read
         * them back through parseParams.
         */
        fun newInstance(params: VerifyParams) =
            DoubleVerifyTokenPwdFragment().apply {
                arguments = bundleOf(
                    "key_mode" to params.mode,
                    "key_otpType" to params.otpType,
                    "key_clientId" to params.clientId,
                    "key_area_code" to params.areaCode,
                    "key_phone" to params.phone,
                    "key_account" to params.account,
                    "key_entry_password" to params.entryPassword,
                    "key_userType" to params.userType,
                )
            }
    }
}
