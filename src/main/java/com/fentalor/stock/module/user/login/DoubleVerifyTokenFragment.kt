/*
 * Lets the user enter a verification code, or have one filled in from the shared view model, and
 * submit it through SendTypeDialog.instance. newInstance packs a VerifyParams into the fragment
 * arguments, and initView rebuilds params from them once the view exists. The login button is
 * enabled only while the input is non-empty. Clicks send the raw input to verifyToken or
 * verifyPassword, chosen by params.plainInput. The DoubleVerifyVM is taken from the host activity,
 * so any string passed to its postToken is written into the input field.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fentalor.stock.databinding.FragmentDoubleVerifyTokenBinding
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.rx.NextObserver
import kotlinx.coroutines.launch
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class DoubleVerifyTokenFragment : BaseFragment() {

    /**
     * The cast throws ClassCastException when the BaseFragment's mActivity is not a BaseActivity.
     */
    private fun getBaseActivity() : BaseActivity {
        return mActivity as BaseActivity
    }

    /**
     * Assigned in onCreateView; touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentDoubleVerifyTokenBinding
    /**
     * Assigned only in initView, so the click handler depends on onViewCreated having run first.
     */
    private lateinit var params: VerifyParams

    /**
     * Stays null until initView, so the collector reaches it with safe calls.
     */
    private var viewModel: DoubleVerifyVM? = null
    private fun initView() {
        params = SendTypeDialog.instance.parseParams(arguments)
        // The button state is recomputed only on edits, not when the view is set up.
        viewBinding.inputView.setAfterTextChangeListener { updateLoginButton() }
        // throttleFirst lets the first click through and drops any others within 300 ms, so a
        // double tap submits once.
        viewBinding.btnLogin.clicks()
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // Unlike DoubleVerifyTokenPwdFragment, both branches pass the input text
                    // unhashed.
                    if (params.plainInput) {
                        SendTypeDialog.instance.verifyToken(getBaseActivity(), params, viewBinding.inputView.inputString)
                    } else {
                        SendTypeDialog.instance.verifyPassword(getBaseActivity(), params, viewBinding.inputView.inputString)
                    }
                }
            })
        // Scoped to the activity, so the same instance is shared with anything else in that
        // activity that asks for DoubleVerifyVM.
        viewModel = ViewModelProvider(requireActivity()).get(DoubleVerifyVM::class.java)
        // Fill the input with tokens posted to the activity-scoped view model
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when this fragment's view is destroyed. The flow has no replay, so tokens
            // posted while nothing is collecting are lost.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel?.sharedFlow?.collect {
                    // Replaces whatever the user had typed with the posted token.
                    viewBinding.inputView.editText.setText(it)
                }
            }
        }

    }

    private fun updateLoginButton() {
        val values = viewBinding.inputView.inputString
        // TextUtils.isEmpty is true for null or zero length, so input that is only spaces still
        // enables the button.
        viewBinding.btnLogin.isEnabled = !TextUtils.isEmpty(values)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDoubleVerifyTokenBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {

        /**
         * Stores the eight fields as arguments so they survive fragment recreation; initView hands
         * this bundle to parseParams.
         */
        fun newInstance(params: VerifyParams) = DoubleVerifyTokenFragment().apply {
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
