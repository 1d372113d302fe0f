/*
 * Shows a dialog that stacks a view supplied by a subclass above a share board. onCreateView
 * inflates the binding, attaches the board into layoutShareBoard, then adds whatever
 * createCustomView returns to layoutContent. The board's "save photo" action saves the snapshot to
 * the album as PNG and dismisses. "more" goes through saveAndShare, and cancel notifies the
 * listener before dismissing.
 */
package com.fentalor.stock.module.share.base

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.databinding.DialogShareCustomViewBinding
import com.yx.basic.utils.ImageUtils
import share.ShareActionListener
import share.ShareItem
import share.ShareSheet
import share.ShareSheetController

open class ShareCustomViewDialogFragment : ShareBaseDialogFragment() {
    private var customView: View? = null
    private lateinit var viewBinding: DialogShareCustomViewBinding
    private var shareBoard: ShareSheetController?=null

    /**
     * Subclasses override this to provide content. A null result leaves layoutContent empty.
     */
    open fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return customView
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        viewBinding =
            DialogShareCustomViewBinding.inflate(inflater, container, false)
        // The binding must be assigned before this, since the board is added into it.
        attachShareBoard()
        val createCustomView = createCustomView(inflater, container)
        createCustomView?.let { addToContent(it) }
        return viewBinding.root
    }

    private fun addToContent(customView: View) {
        viewBinding.layoutContent.addView(customView)
    }

    /**
     * Valid only after onCreateView has run, because reading the lateinit binding earlier throws.
     */
    protected fun getContentLayout(): ViewGroup {
        return viewBinding.layoutContent
    }

    private fun attachShareBoard() {
        val board = getShareBoard()
        // show() comes before reading currentView, which is then added to the layout.
        board.show()
        viewBinding.layoutShareBoard.addView(board.currentView)
    }

    // Builds a new board whenever none is held
    open fun getShareBoard(): ShareSheetController {
        var board = shareBoard
        if (board==null){
            // The fragment's context must be an Activity or the cast throws.
            val builder = ShareSheet.ShareSheetBuilder(context as Activity, 4)
            board = builder.addSavePhotoTarget(2).addMoreTarget(2).setColumnWeight(4.5f)
                .setListener(object : ShareActionListener {
                    override fun onItemSelected(item: ShareItem) {
                        // shareType is matched by exact string. Any other type is ignored and the
                        // dialog stays open.
                        when (item.shareType) {
                            "save photo" -> {
                                // Saves as PNG, while sharing through saveAndShare writes a JPEG.
                                ImageUtils.save2Album(
                                    getSnapshot(), Bitmap.CompressFormat.PNG, true
                                )
                                dismiss()
                            }

                            "more" -> {
                                // No dismiss here: saveAndShare dismisses after the share or
                                // failure, or right away if the snapshot is null.
                                saveAndShare(getSnapshot())
                            }

                            else -> {}
                        }

                    }

                    override fun onCancel() {
                        listener?.onCancel()
                        dismiss()
                    }

                }).build().createController()
            // Cached, so later calls return the same controller and its listener.
            shareBoard = board
        }
        return board
    }
}
