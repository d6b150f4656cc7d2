/*
 * Shows the results screen after a phone optimization. It observes the UI state of the
 * activity-scoped view model and shows or hides the memory, storage and virus result rows from it.
 * Each emitted state rewrites every row, so a later state can hide a row that an earlier one
 * showed. The storage row holds a tappable phrase that starts deep cleaning. The done button pops
 * back to the main fragment.
 */
package com.syteza.safecenter.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.findNavController
import com.lenovo.safecenter.utils.FormatsizeToolUtils
import com.zenderen.gadgets.AnimatedTickView
import com.syteza.safecenter.R
import kotlinx.coroutines.launch

/**
 * 手机管家完成界面
 */
class PhoneMainCompleteFragment : Fragment() {
    /**
     * Each Group toggles a whole result row. These views are bound in onViewCreated and must not
     * be touched before it.
     */
    lateinit var memoryGroup: Group
    lateinit var memoryTitle: TextView
    lateinit var memorySummary: TextView

    lateinit var spaceGroup: Group
    lateinit var spaceTitle: TextView
    lateinit var spaceSummary: TextView

    lateinit var virusGroup: Group
    lateinit var virusTitle: TextView
    private lateinit var virusSummary: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_main_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        memoryGroup = view.findViewById(R.id.memory_group)
        memoryTitle = view.findViewById(R.id.memory_title)
        memorySummary = view.findViewById(R.id.memory_summary)

        spaceGroup = view.findViewById(R.id.space_group)
        spaceTitle = view.findViewById(R.id.space_title)
        spaceSummary = view.findViewById(R.id.space_summary)

        virusGroup = view.findViewById(R.id.virus_group)
        virusTitle = view.findViewById(R.id.virus_title)
        virusSummary = view.findViewById(R.id.virus_summary)

        // Uses the activity as owner, so it gets the same view model instance the activity and
        // sibling fragments hold.
        val viewModel = Factory(requireActivity().applicationContext).let {
            ViewModelProvider(requireActivity(), it).get(PhoneMainViewModel::class.java)
        }
        // Collection runs only while the fragment is at least started. It is cancelled below that
        // and restarts on the next start, and launching in the view lifecycle scope ends it when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            this@PhoneMainCompleteFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.phoneMainUiState.collect { state ->
                    if (state.totalReleaseMemorySize > 0) {
                        memoryGroup.visibility = View.VISIBLE
                        // The title is the string followed by the used percentage; for example, a
                        // percent of 42 appends "42%".
                        memoryTitle.text =
                            getString(R.string.opti_name) + state.runningAppMemoryUsedPercent + "%"
                        memorySummary.text =
                            getString(
                                R.string.fm_memory_released_percentage_text,
                                state.runningAppMemorySize,
                                state.saveTime.toString(),
                            )
                    } else {
                        memoryGroup.visibility = View.GONE
                    }


                    if (state.noSystemCacheSize > 0) {
                        spaceGroup.visibility = View.VISIBLE
                        spaceTitle.text =
                            getString(R.string.manui_release_space) +
                                    FormatsizeToolUtils.newFormat(state.noSystemCacheSize)

                        //There is a secondary cleanup spannable text
                        val ssb = SpannableStringBuilder()
                        // The formatted text is expected to contain the span phrase, and only its
                        // first occurrence becomes clickable.
                        val content = getString(
                            R.string.main_phone_month_clean_junk_format,
                            FormatsizeToolUtils.newFormat(state.monthCleanJunkSize),
                        )
                        val target =
                            getString(R.string.main_phone_month_clean_junk_format_span)

                        ssb.append(content)
                        ssb.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // Tapping the phrase hands off to the view model's actions
                                    // agent to start deep cleaning.
                                    viewModel.actionsAgent.gotoDeepClean()
                                }


                                override fun updateDrawState(ds: TextPaint) {
                                    // Drops the default link underline and tints the phrase with
                                    // the clickable text color.
                                    ds.isUnderlineText = false
                                    ds.color = resources.getColor(
                                        R.color.message_dialog_description_clickable_text_color
                                    )
                                }
                            },
                            content.indexOf(target),
                            content.indexOf(target) + target.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )

                        spaceSummary.text = ssb
                        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and
                        // the transparent highlight avoids a colored flash when the phrase is
                        // pressed.
                        spaceSummary.movementMethod = LinkMovementMethod.getInstance()
                        spaceSummary.highlightColor = Color.TRANSPARENT
                    } else {
                        spaceGroup.visibility = View.GONE
                    }

                    // The virus row shows only when the count is positive, with the count
                    // formatted into its title.
                    if (state.virusCount > 0) {
                        virusGroup.visibility = View.VISIBLE
                        virusTitle.text =
                            getString(R.string.manui_virus_optimization_complete, state.virusCount)
                    } else {
                        virusGroup.visibility = View.GONE
                    }

                    // Posting defers the tick animation until the view's message queue runs it,
                    // after pending layout, and it replays on every emitted state.
                    view.findViewById<AnimatedTickView>(R.id.image_virus_deleted).post {
                        view.findViewById<AnimatedTickView>(R.id.image_virus_deleted).animateTick()
                    }
                }
            }
        }


        view.findViewById<View>(R.id.complete_btn).setOnClickListener {
            // Pops back to phoneMainFragment without removing it (inclusive is false), which drops
            // this screen and any destinations above it.
            it.findNavController().popBackStack(R.id.phoneMainFragment, false)
        }
    }
}
