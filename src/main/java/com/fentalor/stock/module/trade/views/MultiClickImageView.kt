/*
 * An image button that vibrates and fires its click listener on press, then keeps firing while the
 * finger stays down, and stops on release or cancel. The listener given to setOnClickListener is
 * kept privately and is called only from this repeat logic.
 */
package com.fentalor.stock.module.trade.views

import android.content.Context
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import java.util.concurrent.TimeUnit

class MultiClickImageView : AppCompatImageView {

    private var mClickListener: OnClickListener? = null
    private var mIntervalDisposable: Disposable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        // Click once on press, then keep clicking repeatedly while held down
        setOnTouchListener { _, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    // Disposing first stops an older repeat stream from running on. Held for one
                    // second, the view clicks at 0 ms and at 500, 600, 700, 800, 900 and 1000 ms,
                    // seven clicks in all.
                    mIntervalDisposable?.dispose()
                    doClick()
                    mIntervalDisposable = Observable.interval(500, 100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(click(this))
                    true
                }
                MotionEvent.ACTION_CANCEL , MotionEvent.ACTION_UP-> {
                    mIntervalDisposable?.dispose()
                    true
                }
                else -> false
            }
        }
    }

    internal fun doClick(){
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(30)
        mClickListener?.onClick(this)
    }

    /**
     * The listener is not passed to the superclass, so the normal tap path never fires it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        mClickListener = listener
    }

    private class click(private val view: MultiClickImageView): Consumer<Long>{
        override fun accept(aLong: Long) {
            view.doClick()
        }
    }
}
