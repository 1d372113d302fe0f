/*
 * Shows a full-width, bottom-anchored dialog with a transparent background that shares a snapshot
 * bitmap held in SingleManager's snapshot tools. saveAndShare runs writeSnapshot on an RxJava io
 * thread. writeSnapshot writes the bitmap as a JPEG into Global.WEBVIEW_CACHE, turns the file into
 * a Uri, then posts shareImage, the listener callback and dismiss to the main thread. The shared
 * snapshot is released both on dismiss and in onDestroyView. Subclasses read listener to report
 * their own cancel and may override getSnapshot and createFileSuffix.
 */
package com.fentalor.stock.module.share.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

open class ShareBaseDialogFragment : DialogFragment() {
    /**
     * Only setShareListener assigns this. Subclasses read it to call onCancel from their share
     * boards.
     */
    protected var listener: Listener? = null
        private set
    private val logTag = javaClass.simpleName
    /**
     * Posts listener calls, startActivity and dismiss back from the io thread, since dialog and
     * activity calls belong on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Lazy, so the overridable createFileSuffix is called on first use rather than while the base
     * class is being constructed.
     */
    private val fileSuffix by lazy { createFileSuffix() }

    /**
     * Needs the dialog to exist, so it is called from onActivityCreated. The fragment's context
     * must be an Activity or the cast throws.
     */
    private fun configureWindow() {
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The window only applies the new width once the attributes are assigned back to it.
            it.attributes = layoutParams
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
            dialog?.setOwnerActivity(context as Activity)
        }
    }

    override fun dismiss() {
        // Frees the shared snapshot before closing. onDestroyView also releases it, so both
        // dismiss and teardown clear it.
        SingleManager.getSnapshotTools().releaseBitmap()
        super.dismiss()
    }

    /**
     * Can return null once the snapshot has been released.
     */
    open fun getSnapshot(): Bitmap? {
        return SingleManager.getSnapshotTools().snapshot
    }

    protected fun getStringRes(resId: Int): String {
        return ResUtils.getStringFromTop(resId)
    }

    /**
     * Appended to a millisecond timestamp, giving names like "<millis>_snapshot.jpg". The bitmap
     * is written as JPEG whatever the suffix says.
     */
    open fun createFileSuffix(): String {
        return "_snapshot.jpg"
    }

    fun showDialog(manager: FragmentManager) {
        super.show(manager, null)
    }

    fun saveAndShare(bitmap: Bitmap?) {
        // A null bitmap closes the dialog without calling any listener method.
        if (bitmap == null) {
            dismiss()
            return
        }
        // writeSnapshot writes the file on an RxJava io thread; its listener calls and dismiss
        // are posted to the main thread.
        Observable.just(true).observeOn(Schedulers.io())
            .subscribe { writeSnapshot(bitmap) }

    }

    private fun writeSnapshot(bitmap: Bitmap) {
        try {
            val file = File(Global.WEBVIEW_CACHE)
            if (!file.exists()) file.mkdirs()
            // The file name is the current time in milliseconds plus the suffix, joined to the
            // cache path by plain string concatenation.
            val filePath =
                (Global.WEBVIEW_CACHE + (System.currentTimeMillis().toString()) + fileSuffix)
            val f = File(filePath)
            // use closes the stream even if compress throws. Quality 100 is the highest JPEG
            // quality.
            FileOutputStream(f).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            val appContext = BaseApplication.get()
            var imageUri: Uri
            imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    appContext, appContext.packageName + ".provider", f
                )
            } else {
                Uri.fromFile(f)
            }

            mainHandler.post {
                try {
                    shareImage(imageUri)
                    // Success means the chooser was launched, not that a target app finished
                    // sharing.
                    listener?.onSuccess()
                    dismiss()
                } catch (e: Exception) {
                    YXLog.e(logTag, e)
                    listener?.onFailure()
                    dismiss()
                }
            }
        } catch (e: Exception) {
            // Failures in creating the directory, writing the file or building the Uri are
            // reported as onFailure on the main thread.
            YXLog.e(logTag, e)
            mainHandler.post {
                listener?.onFailure()
                dismiss()
            }
        }
    }

    /**
     * Must run on the main thread while the fragment is attached, because Fragment.startActivity
     * throws otherwise.
     */
    fun shareImage(uri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share")
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, ResUtils.getStringFromTop(R.string.share_image_tips))
        startActivity(
            Intent.createChooser(
                shareIntent,
                ResUtils.getStringFromTop(R.string.share)
            )
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        configureWindow()
    }

    override fun onDestroyView() {
        SingleManager.getSnapshotTools().releaseBitmap()
        super.onDestroyView()
    }

    fun showInActivity(context: Context?) {
        // Any other context, including null, is ignored and no dialog is shown.
        if (context is AppCompatActivity) {
            showDialog(context.supportFragmentManager)
        }
    }

    open fun setShareListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onSuccess()

        /**
         * In the shown code, only the subclasses' share boards invoke onCancel.
         */
        fun onCancel()

        fun onFailure()
    }
}
