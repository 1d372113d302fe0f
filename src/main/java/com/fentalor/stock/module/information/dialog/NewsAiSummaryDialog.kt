/*
 * Shows an article's summary text in a bottom sheet that opens fully expanded, with an animated
 * icon and a control that passes the article id to AiViewHelper.askAboutArticle. Callers go
 * through show or newInstance, which put the id and text into the arguments that setupViews reads
 * once the view exists. onCreateDialog attaches SheetStateCallback when the dialog is shown. The
 * callback records the latest slide offset, and when the sheet reaches the hidden state it either
 * dismisses the dialog or pushes the sheet back to expanded.
 */
package com.fentalor.stock.module.information.dialog

import ai.AiViewHelper
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fentalor.stock.databinding.DialogNewsAiSummaryBinding
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment

class NewsAiSummaryDialog : BaseBottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView and read by setupViews, so it must not be used before the view is
     * created.
     */
    private lateinit var binding: com.fentalor.stock.databinding.DialogNewsAiSummaryBinding
    private var draggable = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The bottom sheet container only exists once the dialog is shown, so its behavior is
        // configured here; if the container is not found, the sheet keeps its default behavior.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
                ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With collapsing skipped, a downward drag heads straight for hidden instead of
            // stopping at the peek height, which is the path SheetStateCallback judges.
            behavior.skipCollapsed = true
            behavior.isDraggable = draggable
            behavior.addBottomSheetCallback(SheetStateCallback(behavior, this))
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = com.fentalor.stock.databinding.DialogNewsAiSummaryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        Glide.with(binding.tcd)
            .load(com.fentalor.stock.R.drawable.icon_ai_anim)
            .into(binding.tcd)
        // A missing content argument leaves the text null.
        binding.sio.text = arguments?.getString(ARGS_CONTENT)
        binding.zok.setOnClickListener {
            // An absent id is passed on as an empty string rather than null.
            val artId = arguments?.getString(ARGS_ART_ID) ?: ""
            AiViewHelper.askAboutArticle(requireContext(), artId)
        }
    }

    // Dismisses the dialog only when the sheet was dragged down past the threshold; otherwise re-expands it.
    private class SheetStateCallback(
        private val behavior: BottomSheetBehavior<*>,
        private val dialog: NewsAiSummaryDialog,
    ) : BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Set only when a drag settles, so a hide that did not come from a drag leaves it false
         * and the sheet re-expands.
         */
        private var shouldDismiss = false
        private var dragging = false
        private var slideOffset = 0f
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    if (!shouldDismiss) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        dialog.dismiss()
                    }
                }
                // A new drag clears any earlier decision; the release position is judged once
                // settling begins.
                BottomSheetBehavior.STATE_DRAGGING -> {
                    dragging = true
                    shouldDismiss = false
                }
                BottomSheetBehavior.STATE_SETTLING -> {
                    if (dragging) {
                        dragging = false
                        // Offsets below zero lie between the collapsed position and hidden, which
                        // is -1. Releasing at -0.7 gives true, and the later HIDDEN state
                        // dismisses. Releasing at -0.3 gives false, and a HIDDEN state would
                        // re-expand the sheet.
                        shouldDismiss = slideOffset < SLIDE_DISMISS_OFFSET
                    }
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            this.slideOffset = slideOffset
        }
    }

    companion object {
        private const val ARGS_ART_ID = "argsArtId"
        private const val ARGS_CONTENT = "argsContent"
        /**
         * Measured in slide-offset units, halfway from the collapsed position to fully hidden.
         */
        private const val SLIDE_DISMISS_OFFSET = -0.5f

        fun show(manager: FragmentManager, artId: String, content: String?) {
            newInstance(artId, content)
                .show(manager, "NewsAiSummaryDialog")
        }

        /**
         * Content may be null; artId is stored as given.
         */
        fun newInstance(artId: String, content: String?): NewsAiSummaryDialog {
            val dialog = NewsAiSummaryDialog()
            dialog.arguments = bundleOf(
                ARGS_ART_ID to artId,
                ARGS_CONTENT to content
            )
            return dialog
        }
    }
}
