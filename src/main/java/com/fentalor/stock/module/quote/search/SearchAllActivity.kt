/*
 * Hosts a search screen with a text box above two stacked fragments: the history page shows while
 * the box is empty, and the result page shows once text is typed. Typed text is posted to the
 * shared SearchViewModel keyword. Keyword changes made elsewhere are written back into the box,
 * and an equality check stops that from looping. initBaseData adds both fragments under tags and
 * shows the first one, while initBaseView wires the listeners and observers.
 */
package com.fentalor.stock.module.quote.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityAllSearchBinding
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch

open class SearchAllActivity(
) : BaseBindActivity<ActivityAllSearchBinding>() {
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }
    val viewModelPublic: SearchViewModel
        get() = viewModel
    /**
     * The fragment is looked up by tag first, so one the manager restored is reused instead of
     * being added twice. The tags here must match those used in initBaseData.
     */
    private val searchFragment: SearchFragment by lazy {
        supportFragmentManager.findFragmentByTag("search") as? SearchFragment ?: SearchFragment()
    }
    private val resultFragment: SearchResultFragment by lazy {
        supportFragmentManager.findFragmentByTag("result") as? SearchResultFragment ?: SearchResultFragment()
    }
    /**
     * 0 is the history page and 1 is the result page; only switchTab writes this value.
     */
    private var currentTab: Int = 0

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun clearInput(view: View) {
        mViewBinding.etSearch.setText("")
    }

    /**
     * commitNow runs the transaction at once, so both fragments must already be added. A tab other
     * than 0 or 1 changes no fragment but is still stored.
     */
    private fun switchTab(tab: Int) {
        when (tab) {
            0 -> {
                supportFragmentManager.beginTransaction().show(searchFragment).hide(resultFragment).commitNowAllowingStateLoss()
            }

            1 -> {
                supportFragmentManager.beginTransaction().show(resultFragment).hide(searchFragment).commitNowAllowingStateLoss()
            }
        }
        currentTab = tab
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            hideKeyboard(mViewBinding.etSearch)
        }
        // Returning false lets the default editor handling run after the keyboard is hidden.
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val inputView = currentFocus
            // Both checks must be true: the down event lies outside the focused view and outside
            // the clear icon. So tapping the clear icon keeps the keyboard up, and a null focus
            // never hides it.
            if (isShouldHideInput(inputView, ev) && isShouldHideInput(mViewBinding.ivClear, ev)) {
                hideKeyboard(inputView)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initBaseData() {
        super.initBaseData()
        // Only fragments that are not yet attached are added, in one transaction, so a restored
        // activity does not get duplicates.
        if (!searchFragment.isAdded || !resultFragment.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            if (!searchFragment.isAdded) {
                transaction.add(R.id.fl_container, searchFragment, "search")
            }
            if (!resultFragment.isAdded) {
                transaction.add(R.id.fl_container, resultFragment, "result")
            }
            transaction.commitNowAllowingStateLoss()
        }
        switchTab(0)
    }

    override fun initBaseView() {
        super.initBaseView()
        // With NEWS_CONTROL on, the hint offers stock search only.
        if (FeatureSwitch.isEnabled(Feature.NEWS_CONTROL)) {
            mViewBinding.etSearch.setHint(R.string.search_input_only_stock_hint)
        }else{
            mViewBinding.etSearch.setHint(R.string.search_input_hint)
        }
        mViewBinding.etSearch.requestFocus()
        mViewBinding.etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
        mViewBinding.etSearch.setOnEditorActionListener(this::onEditorAction)
        mViewBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Non-empty text switches to the result page, posts the keyword and shows the
                // clear icon. Empty text returns to the history page and hides the icon.
                if (!TextUtils.isEmpty(s)) {
                    switchTab(1)
                    viewModel.keyword.postValue(s.toString())
                    mViewBinding.ivClear.visibility = View.VISIBLE
                } else {
                    switchTab(0)
                    mViewBinding.ivClear.visibility = View.GONE
                }
            }

        })
        mViewBinding.ivBack.setOnClickListener(this::onBackClick)
        mViewBinding.ivClear.setOnClickListener(this::clearInput)
        // setText fires afterTextChanged, which posts the keyword again, so the text is only
        // written when it differs. The cursor is then moved to the end.
        viewModel.keyword.observe(this) {
            if (it != null && !it.equals(mViewBinding.etSearch.text.toString())) {
                mViewBinding.etSearch.setText(it)
                mViewBinding.etSearch.setSelection(it.length)
            }
        }
        viewModel.searchState.observe(this) {
            // true shows the keyboard on the search box, and false hides it.
            if (it!!) {
                showKeyboard(mViewBinding.etSearch)
            } else {
                hideKeyboard(mViewBinding.etSearch)
            }
        }
    }

    /**
     * Returns true when the touch lies strictly outside the view's bounds from
     * getLocationInWindow, and false for a null view. For example, a 100x50 view at (10, 40)
     * counts x in (10, 110) and y in (40, 90) as inside, and its edges count as outside.
     */
    override fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            context.startActivity(Intent(context, SearchAllActivity::class.java))
        }

        /**
         * start simply calls launch.
         */
        @JvmStatic
        fun start(context: Context) = launch(context)
    }

}
