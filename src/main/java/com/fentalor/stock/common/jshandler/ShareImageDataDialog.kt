/*
 * Hosts a share sheet inside a dialog fragment for a bitmap snapshot. onCreateView inflates the
 * binding, then initView caches the parent's snapshot and embeds the built sheet's view into
 * shareContainer. The overriding getSnapshot returns that cached bitmap, so the click handlers use
 * the value captured when the view was created.
 */
package com.fentalor.stock.common.jshandler

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.databinding.DialogShareSnapshotBinding
import com.fentalor.stock.module.share.base.ShareBaseDialogFragment
import com.yx.basic.utils.ImageUtils
import share.ShareActionListener
import share.ShareItem
import share.ShareSheet
import share.ShareSheetController

class ShareImageDataDialog : ShareBaseDialogFragment() {
    private lateinit var viewBinding: DialogShareSnapshotBinding
    private var snapshot: Bitmap? = null

    private fun initView() {
        // Calls the parent's version directly, because the override below only returns this field,
        // which is still null at this point.
        snapshot = super.getSnapshot()
        addShareView()
    }

    private fun addShareView() {
        val shareSheet = buildShareSheet()
        shareSheet.show()
        viewBinding.shareContainer.addView(shareSheet.currentView)
    }

    private fun buildShareSheet(): ShareSheetController {
        return ShareSheet.ShareSheetBuilder(context as Activity, 4)
            .addSavePhotoTarget(2).addMoreTarget(
                2
            )
            .setColumnWeight(4.5f)
            .setListener(object : ShareActionListener {
                override fun onItemClick(shareItem: ShareItem) {
                    // Dispatches on the item's type string; any other type does nothing.
                    when (shareItem.shareType) {
                        "save photo" -> {
                            ImageUtils.save2Album(
                                getSnapshot(),
                                Bitmap.CompressFormat.PNG,
                                true
                            )
                            // Closes the dialog only after the save call; the "more" branch leaves
                            // it open.
                            dismiss()
                        }
                        "more" -> {
                            saveAndShare(getSnapshot())
                        }
                    }
                }

                override fun onCancel() {
                    // Notifies the parent's listener, if one is set, before dismissing.
                    listener?.onCancel()
                    dismiss()
                }

            })
            .build().createController()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout using ViewBinding
        viewBinding = DialogShareSnapshotBinding.inflate(inflater, container, false)
        // Must come after inflation: addShareView reads viewBinding, a lateinit that throws if
        // still unset.
        initView()
        return viewBinding.root
    }

    /**
     * Returns the bitmap cached in initView, which is null until onCreateView has run.
     */
    override fun getSnapshot(): Bitmap? {
        return snapshot
    }
}
