/*
 * Extension functions on AbstractBaseBean that take an entry index and are typed to return a click
 * listener, an icon id and a title.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.view.View

import com.fentalor.stock.bean.market.AbstractBaseBean

fun AbstractBaseBean.clickListenerAt(index: Int): View.OnClickListener {
    throw NullPointerException()
}

fun AbstractBaseBean.iconAt(index: Int): Int {
    throw NullPointerException()
}

fun AbstractBaseBean.titleAt(index: Int): String {
    throw NullPointerException()
}
