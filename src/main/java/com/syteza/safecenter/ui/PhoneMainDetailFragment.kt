/*
 * Shows a detail screen that sums up running apps (memory), non-system cache (space) and virus
 * findings, with a bottom button that either starts one-key optimization or goes back.
 * onViewCreated binds the views and click handlers, gets an activity-scoped PhoneMainViewModel,
 * then collects phoneMainUiState and redraws every card from each emitted state. onResume asks the
 * view model to refresh, and the new state reaches the screen through that collector.
 * canOptimization sets both the button label and what a tap on it does.
 */
package com.syteza.safecenter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.lenovo.safecenter.utils.FormatsizeToolUtils
import com.lenovo.safecenter.utils.MainConst
import com.lenovo.safecenter.utils.ReflectUtils
import com.syteza.safecenter.R
import kotlinx.coroutines.launch

class PhoneMainDetailFragment : Fragment() {

    private lateinit var backImageView: ImageView

    private lateinit var memoryBackground: View
    /**
     * These lateinit views are assigned only in onViewCreated, so reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var memoryCount: TextView
    lateinit var memoryUnit: TextView
    lateinit var memoryEmptyImg: ImageView
    lateinit var memoryImageView: ImageView
    lateinit var memorySummary: TextView

    private lateinit var spaceBackground: View
    lateinit var spaceCount: TextView
    lateinit var spaceUnit: TextView
    lateinit var spaceEmptyImg: ImageView
    private lateinit var spaceImageView: ImageView
    lateinit var spaceSummary: TextView

    private lateinit var virusBackground: View
    lateinit var virusCount: TextView
    lateinit var virusUnit: TextView
    lateinit var virusEmptyImg: ImageView
    lateinit var virusImageView: ImageView
    lateinit var virusSummary: TextView
    private lateinit var virusWarningTextView: TextView

    lateinit var optimizationButton: Button

    /**
     * Taken from the activity's ViewModelProvider, so the same instance outlives this fragment's
     * view and is reused when the view is recreated.
     */
    lateinit var viewModel: PhoneMainViewModel

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_phone_main_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backImageView = view.findViewById(R.id.back_btn)
        backImageView.setOnClickListener { view.findNavController().popBackStack() }

        memoryBackground = view.findViewById(R.id.memory_background)
        // The listener is set before viewModel is assigned below; this works because the lambda
        // reads the field only when tapped, after onViewCreated has finished.
        memoryBackground.setOnClickListener { viewModel.actionsAgent.gotoMemoryAccelerate() }
        memoryCount = view.findViewById(R.id.memory_count)
        memoryUnit = view.findViewById(R.id.memory_unit)
        memoryEmptyImg = view.findViewById(R.id.memory_empty_img)
        memoryImageView = view.findViewById(R.id.memory_img)
        memorySummary = view.findViewById(R.id.memory_summary)

        spaceBackground = view.findViewById(R.id.space_background)
        spaceBackground.setOnClickListener { viewModel.actionsAgent.gotoDiskClean() }
        spaceCount = view.findViewById(R.id.space_count)
        spaceUnit = view.findViewById(R.id.space_unit)
        spaceEmptyImg = view.findViewById(R.id.space_empty_img)
        spaceImageView = view.findViewById(R.id.space_img)
        spaceSummary = view.findViewById(R.id.space_summary)

        virusBackground = view.findViewById(R.id.virus_background)
        virusBackground.setOnClickListener {
            // The count picks the launch form: for example, 3 found starts the antivirus activity
            // with extra "operate" = 1, while 0 starts it with no extra.
            val cnt  = ReflectUtils.ReflectAntiVirusCnt(context)
            if(cnt > 0) {
                ReflectUtils.jumpActivityWithExtra(
                    context,
                    MainConst.PACKAGE_NAME,
                    MainConst.ANTIVIRUS_ACTIVITY,
                    "operate",
                    1
                )
            } else {
                ReflectUtils.jumpActivity(
                    context,
                    MainConst.PACKAGE_NAME,
                    MainConst.ANTIVIRUS_ACTIVITY
                )
            }
        }
        virusCount = view.findViewById(R.id.virus_count)
        virusUnit = view.findViewById(R.id.virus_unit)
        virusEmptyImg = view.findViewById(R.id.virus_empty_img)
        virusImageView = view.findViewById(R.id.virus_img)
        virusSummary = view.findViewById(R.id.virus_summary)
        virusWarningTextView = view.findViewById(R.id.virus_warnning_txt)

        optimizationButton = view.findViewById(R.id.optimization_btn)

        viewModel = ViewModelProvider(requireActivity(), Factory(requireActivity().applicationContext))[PhoneMainViewModel::class.java]

        // The view lifecycle scope is cancelled when the view is destroyed, and repeatOnLifecycle
        // stops collecting on STOP and restarts on each START, so views are only touched while the
        // screen is visible.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.phoneMainUiState.collect { uiState ->
                    if (uiState.runningApps != null) {
                        memoryCount.visibility = View.VISIBLE
                        memoryUnit.visibility = View.VISIBLE
                        memoryEmptyImg.visibility = View.GONE

                        // For example, 5 running apps show "5" and pass 5 into the summary format
                        // string.
                        memoryCount.text = uiState.runningApps.size.toString()
                        memorySummary.text =
                            getString(R.string.manui_funccard_promptopt_memory_disp, uiState.runningApps.size)
                    } else {
                        // A null list is shown as still scanning; visibility is left unchanged, so
                        // count and unit keep whatever an earlier state set.
                        memoryCount.text = "0"
                        memorySummary.text = getString(R.string.manui_memory_scanning_desc)
                    }

                    // The image is chosen only by the threshold flag and does not depend on the
                    // list size.
                    if (uiState.memoryBeyondThreshold) {
                        memoryImageView.setImageResource(R.drawable.three_module_red_circle)
                    } else {
                        memoryImageView.setImageResource(R.drawable.ic_phone_main_list_item)
                    }

                    if (uiState.noSystemCacheSize > 0) {
                        spaceCount.visibility = View.VISIBLE
                        spaceUnit.visibility = View.VISIBLE
                        spaceEmptyImg.visibility = View.GONE

                        // The formatted size must split on a space into at least two parts, or
                        // destructuring throws; for example "1.5 GB" gives count "1.5", unit "GB"
                        // and summary text built from "1.5GB".
                        val (number, unit) = FormatsizeToolUtils.newFormat(uiState.noSystemCacheSize).split(" ")
                        spaceCount.text = number
                        spaceUnit.text = unit
                        spaceSummary.text = getString(R.string.manui_junk_size, "$number$unit")
                    } else {
                        // A size of zero or less resets the card to "0 MB" with the scanning text.
                        spaceCount.text = "0"
                        spaceUnit.text = "MB"
                        spaceSummary.text = getString(R.string.manui_junk_scanning_desc)
                    }

                    // Only a non-empty list takes the alert branch.
                    // Null or an empty list shows the no-find text.
                    if (uiState.virusInfo != null && uiState.virusInfo.isNotEmpty()) {
                        virusCount.visibility = View.VISIBLE
                        virusUnit.visibility = View.VISIBLE
                        virusEmptyImg.visibility = View.GONE
                        virusImageView.setImageResource(R.drawable.three_module_red_circle)

                        virusCount.text = uiState.virusInfo.size.toString()
                        virusCount.setTextColor(resources.getColor(R.color.mainui_titlebar_main_text_alert_color))
                        virusSummary.text = getString(R.string.manui_virus_scanned_complete_wran_desc)
                    } else {
                        virusImageView.setImageResource(R.drawable.ic_phone_main_list_item)
                        virusCount.text = "0"
                        virusCount.setTextColor(resources.getColor(R.color.mainui_titlebar_main_text_color))
                        virusSummary.text = getString(R.string.manui_virus_no_find)
                    }

                    // The warning background appears if any one condition holds: for example, no
                    // viruses and memory under threshold but space over threshold still gives
                    // bg_bottom_button_warn.
                    if ((uiState.virusInfo?.size ?: 0) <= 0 &&
                        !uiState.memoryBeyondThreshold &&
                        !uiState.spaceBeyondThreshold) {
                        optimizationButton.setBackgroundResource(R.drawable.bg_bottom_button)
                    } else {
                        optimizationButton.setBackgroundResource(R.drawable.bg_bottom_button_warn)
                    }

                    // The label comes from canOptimization, apart from the background rule, so a
                    // plain background can still show the optimization label, for example when
                    // cache size is above zero but below the space threshold.
                    optimizationButton.text = if (canOptimization(uiState)) {
                        getString(R.string.manui_onekey_optimization)
                    } else {
                        getString(R.string.zenderen_ok)
                    }
                }
            }
        }

        optimizationButton.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // The decision uses the state flow's current value at tap time, not the last state
                // the collector drew.
                if (canOptimization(viewModel.phoneMainUiState.value)) {
                    // The screen moves to the optimization destination first, then the view model
                    // is asked to run the optimization.
                    it.findNavController().navigate(R.id.action_phoneMainDetailFragment_to_phoneMainOptimizationFragment)
                    viewModel.oneKeyOptimization()
                } else {
                    // With nothing to optimize the button acts like back, matching its "ok" label.
                    findNavController().popBackStack()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including returning from the memory, disk or antivirus screens;
        // new results arrive through the collector above.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.refreshUi() }
    }

    /**
     * True if any of the three counts is positive; for example, all zero gives false, so the label
     * reads "ok" and a tap pops back. Viruses count here through virusCount, while the virus card
     * is drawn from the virusInfo list.
     */
    internal fun canOptimization(uiState: PhoneMainUiState) =
            uiState.totalReleaseMemorySize > 0 || uiState.noSystemCacheSize > 0 || uiState.virusCount > 0
}
