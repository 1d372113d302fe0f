/*
 * Shows a preview of the shared snapshot above a share board, with the same "save photo", "more"
 * and cancel actions as the custom-view variant. onCreateView inflates the binding, then initView
 * sets the preview image and attaches a board. This class is final, and it builds its board on
 * every call instead of caching it.
 */
package com.fentalor.stock.module.share.base

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.databinding.DialogShareSnapshotBinding
import com.yx.basic.utils.ImageUtils
import share.ShareActionListener
import share.ShareItem
import share.ShareSheet
import share.ShareSheetController

class ShareSnapshotDialogFragment : ShareBaseDialogFragment() {
    private lateinit var viewBinding: DialogShareSnapshotBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        viewBinding =
            DialogShareSnapshotBinding.inflate(inflater, container, false)
        // initView reads the binding, so it must be assigned first.
        initView()
        return viewBinding.root
    }

    private fun attachShareBoard() {
        val board = createShareBoard()
        board.show()
        viewBinding.layoutShareBoard.addView(board.currentView)
    }


    private fun initView() {
        // A null snapshot leaves the preview empty.
        viewBinding.ivSnapshot.setImageBitmap(getSnapshot())
        attachShareBoard()
    }

    /**
     * Returns a new controller on every call. The fragment's context must be an Activity or the
     * cast throws.
     */
    private fun createShareBoard(): ShareSheetController {
        val builder = ShareSheet.ShareSheetBuilder(context as Activity, 4)
        return builder.addSavePhotoTarget(2).addMoreTarget(2).setColumnWeight(4.5f)
            .setListener(object : ShareActionListener {
                override fun onItemSelected(item: ShareItem) {
                    // Unrecognised share types do nothing and leave the dialog open.
                    when (item.shareType) {
                        "save photo" -> {
                            ImageUtils.save2Album(
                                getSnapshot(), Bitmap.CompressFormat.PNG, true
                            )
                            dismiss()
                        }

                        "more" -> {
                            // saveAndShare does the dismissing once the share finishes or fails.
                            saveAndShare(getSnapshot())
                        }

                        else -> {}
                    }

                }

                override fun onCancel() {
                    // The listener is told about the cancel before the dialog closes, and dismiss
                    // also releases the snapshot.
                    listener?.onCancel()
                    dismiss()
                }

            }).build().createController()
    }
}
