/*
 * Drives the phone-cleaner home screen by tying a scan header and two tile lists to the
 * activity-scoped PhoneMainViewModel, and by routing taps to screens or settings. onViewCreated
 * gets the view model, builds both lists with MainAdapter, and creates a rotation animator that
 * starts out paused. It then wires the buttons and a main-thread Handler for function card
 * messages, and collects phoneMainUiState while the view is at least STARTED. Each state sets the
 * header text, icon, animation and visibility from scanState and rebinds the tile list. Each
 * rebind calls refreshTile, which reads the current state value to fill tile summaries and red
 * dots, while taps reach handleClick by the view id set during binding.
 */
package com.syteza.safecenter.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.safecenter.MainTab.FunctionCardItemViewHolder
import com.lenovo.safecenter.main.ui.activity.PrivacyPolicyActivity
import com.lenovo.safecenter.utils.MainConst
import com.lenovo.safecenter.utils.PrivacySpaceUtils
import com.lenovo.safecenter.utils.ReflectUtils
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils
import com.syteza.safecenter.R
import kotlinx.coroutines.launch

/**
 * View fields are looked up once in onViewCreated, so every lateinit view must only be read after
 * that call. The animator fields are reset in onDestroyView, so a recreated view starts again from
 * a paused animator.
 */
class PhoneMainFragment : Fragment() {

    private lateinit var scanStateTxt: TextView
    private lateinit var scanSummaryTxt: TextView
    private lateinit var statusImg: ImageView
    private lateinit var statusAnimImg: ImageView
    private lateinit var optimizationBtn: Button
    private lateinit var privacyPolicyImg: ImageView
    private lateinit var mainList: RecyclerView

    /**
     * Created in onViewCreated after the Handler it receives, because the Handler's message
     * branches read this field.
     */
    private lateinit var functionCardItemHolder: FunctionCardItemViewHolder
    private lateinit var functionCardContainer: ViewGroup
    private lateinit var functionItemLayout: View

    /**
     * Rotation animator on statusAnimImg. It is started and then paused at creation, so resume()
     * continues it and pause() freezes it at its current angle.
     */
    private var statusAnimImgAnimator: ObjectAnimator? = null
    /**
     * Records whether the animator has been resumed. Repeated VIRUS states then resume it only
     * once, and the COMPLETE state clears the flag when it pauses.
     */
    private var statusImaAnimatorRunning = false

    /**
     * Scoped to the activity, so fragments in the same activity share this instance and its state.
     * It is assigned in onViewCreated before any listener, collector or onResume reads it.
     */
    lateinit var viewModel: PhoneMainViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates here; all lookups and wiring happen in onViewCreated, once the view
        // exists.
        return inflater.inflate(R.layout.fragment_phone_main, container, false)
    }

    override fun onDestroyView() {
        // Cancels the infinite animator bound to the old view and resets the flag. The animator
        // built for the next view is then resumed again on its first VIRUS state.
        statusAnimImgAnimator?.cancel()
        statusAnimImgAnimator = null
        statusImaAnimatorRunning = false
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onViewCreated, when viewModel is
        // already set. The job belongs to the view lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.refreshUi()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing requireActivity() as the owner keeps one PhoneMainViewModel per activity, which
        // survives view recreation. The Factory gets the application context, not the activity.
        viewModel = ViewModelProvider(
            requireActivity(),
            Factory(requireActivity().applicationContext)
        )[PhoneMainViewModel::class.java]

        mainList = view.findViewById(R.id.main_list)
        // Type 0 selects main_list_item. Both lambdas receive the tile view whose id the adapter
        // copied from MainItem.id, and that id is what handleClick and refreshTile match on.
        val adapter = MainAdapter(
            viewModel.items, 0,
            { id: Int -> handleClick(id) },
            { view: View -> refreshTile(view) })
        mainList.adapter = adapter
        // Two columns, so even adapter positions sit in the left column and odd ones in the right;
        // the decoration below depends on this.
        mainList.layoutManager = GridLayoutManager(requireActivity(), 2, GridLayoutManager.VERTICAL, false)
        mainList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // With margin m, position 0 gets right m/2, position 1 gets left m/2, and position
                // 3 gets left m/2 plus top m. The two halves make an m gap between columns, and
                // every row after the first is spaced by m.
                val itemPos = parent.getChildAdapterPosition(view)
                val margin = parent.resources.getDimensionPixelSize(R.dimen.zui_margin_medium)
                if ((itemPos % 2) == 0) {
                    outRect.right = margin / 2
                } else {
                    outRect.left = margin / 2
                }
                if (itemPos >= 2) {
                    outRect.top = margin
                }
            }
        })

        // Type 1 selects other_tool_list_item. Taps and tile refreshes go through the same
        // handleClick and refreshTile as the main grid.
        val otherToolList = view.findViewById<RecyclerView>(R.id.other_tool_list)
        otherToolList.adapter =
            MainAdapter(
                viewModel.otherTools, 1,
                { id: Int -> handleClick(id) },
                { view: View -> refreshTile(view) })
        otherToolList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every item except the first gets a top margin, which spaces entries from each
                // other but not from the top of the list.
                val itemPos = parent.getChildAdapterPosition(view)
                val margin = parent.resources.getDimensionPixelSize(R.dimen.zui_margin_medium)
                if (itemPos != 0) {
                    outRect.top = margin
                }
            }
        })

        scanStateTxt = view.findViewById(R.id.scan_title)
        scanSummaryTxt = view.findViewById(R.id.scan_summary)
        statusImg = view.findViewById(R.id.status_img)
        privacyPolicyImg = view.findViewById(R.id.privacy_policy_img)
        statusAnimImg = view.findViewById(R.id.status_img_anim)
        // Turns 0 to 360 degrees each second and repeats forever. Calling start() and then pause()
        // leaves it ready but still, so the VIRUS state only has to resume it.
        statusAnimImgAnimator = ObjectAnimator.ofFloat(statusAnimImg, View.ROTATION, 0f, 360f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            start()
            pause()
        }
        optimizationBtn = view.findViewById(R.id.one_key_optimization)
        // Opens PrivacyPolicyActivity; if no activity matches, the error is logged instead of
        // propagating.
        privacyPolicyImg.setOnClickListener {
            val intent = Intent(
                activity,
                PrivacyPolicyActivity::class.java
            )
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.d("PhoneMainViewModel", "error ", e)
            }
        }
        optimizationBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Here view is the onViewCreated parameter, not the clicked v, and its
                // NavController also performs the navigation below.
                Log.d("PhoneMainViewModel", "click fragment ${this@PhoneMainFragment} destination ${view.findNavController().currentDestination}")
                // a finished scan with nothing left to optimize starts a new scan
                if(viewModel.phoneMainUiState.value.scanState == SCAN_STATE_COMPLETE
                    && viewModel.phoneMainUiState.value.totalReleaseMemorySize == 0L && viewModel.phoneMainUiState.value.noSystemCacheSize == 0L
                            && viewModel.phoneMainUiState.value.virusCount <= 0) {
                    viewModel.rescan()
                    return
                }

                // Any state other than IDLE navigates first and then starts the one-key optimization
                // on the shared view model. IDLE starts a rescan instead.
                if(viewModel.phoneMainUiState.value.scanState != SCAN_STATE_IDLE) {
                    view.findNavController().navigate(R.id.action_phoneMainFragment_to_phoneMainOptimizationFragment)
                    viewModel.oneKeyOptimization()
                } else {
                    viewModel.rescan()
                }
            }
        })
        // Finds status_img again, which is the same view as statusImg; its click only logs the
        // current destination.
        view.findViewById<ImageView>(R.id.status_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d("PhoneMainViewModel", "click status destination ${view.findNavController().currentDestination}")
            }
        })

        functionCardContainer = view.findViewById(R.id.function_card)
        functionItemLayout = view.findViewById<View>(R.id.function_item)

        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
        // Its coroutine branches use the fragment's lifecycleScope, so those jobs are tied to the
        // fragment rather than the view.
        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                Log.d("PhoneMainViewModel", "handleMessage ${msg.what}")
                // message codes are sent by the function card items
                when(msg.what) {
                    FunctionCardItemViewHolder.MSG_START_DEAL_PROMPT -> {
                        lifecycleScope.launch {
                            functionCardItemHolder.handleModeClick(this@PhoneMainFragment)
                        }
                    }
                    FunctionCardItemViewHolder.MSG_REFRESH_OPTITEM, 22 -> {
                        lifecycleScope.launch {
                            functionCardItemHolder.handlePowerClick(this@PhoneMainFragment)
                        }
                    }
                    FunctionCardItemViewHolder.MSG_START_APP_LOCK -> {
                        // Same call as the app_lock tile in handleClick.
                        PrivacySpaceUtils.getInstance(requireContext()).authPass(requireActivity())
                    }
                    FunctionCardItemViewHolder.MSG_BLACK_BLOCK -> {
                        viewModel.actionsAgent.gotoBlackBlockSetting()
                    }
                    else -> Log.d("PhoneMainViewModel", "unknown msg ${msg.what}")
                }
            }
        }
        functionCardItemHolder = FunctionCardItemViewHolder(requireContext(), handler)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled below
            // STARTED and launched again on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.phoneMainUiState.collect {
                        // States IDLE to SPACE look the same: scanning text, the safe icon, and both the
                        // tile list and the button hidden. The list is still rebound while hidden.
                        when (it.scanState) {
                            SCAN_STATE_IDLE -> {
                                scanStateTxt.setText(R.string.main_scanning)
                                scanSummaryTxt.text = ""
                                statusImg.background =
                                    resources.getDrawable(R.drawable.phonecleaner_icon_safe)
                                mainList.visibility = View.GONE
                                optimizationBtn.visibility = View.GONE

                                // Rebinding calls refreshTile for each tile that has a summary, so
                                // summaries follow the new state even while the list is hidden.
                                mainList.adapter?.notifyDataSetChanged()
                            }

                            SCAN_STATE_START -> {
                                scanStateTxt.setText(R.string.main_scanning)
                                scanSummaryTxt.text = ""
                                statusImg.background =
                                    resources.getDrawable(R.drawable.phonecleaner_icon_safe)
                                mainList.visibility = View.GONE
                                optimizationBtn.visibility = View.GONE

                                mainList.adapter?.notifyDataSetChanged()
                            }

                            SCAN_STATE_MEMORY -> {
                                scanStateTxt.setText(R.string.main_scanning)
                                scanSummaryTxt.text = ""
                                statusImg.background =
                                    resources.getDrawable(R.drawable.phonecleaner_icon_safe)
                                mainList.visibility = View.GONE
                                optimizationBtn.visibility = View.GONE

                                mainList.adapter?.notifyDataSetChanged()
                            }

                            SCAN_STATE_SPACE -> {
                                scanStateTxt.setText(R.string.main_scanning)
                                scanSummaryTxt.text = ""
                                statusImg.background =
                                    resources.getDrawable(R.drawable.phonecleaner_icon_safe)
                                mainList.visibility = View.GONE
                                optimizationBtn.visibility = View.GONE

                                mainList.adapter?.notifyDataSetChanged()
                            }

                            // The only state that shows the scanning icon and runs the rotation;
                            // the list and button stay hidden.
                            SCAN_STATE_VIRUS -> {
                                scanStateTxt.setText(R.string.main_scanning)
                                scanSummaryTxt.text = ""
                                statusImg.background =
                                    resources.getDrawable(R.drawable.phonecleanner_new_icon_scanning)

                                // 播放扫描动画
                                if (!statusImaAnimatorRunning) {
                                    statusImaAnimatorRunning = true
                                    statusAnimImgAnimator?.resume()
                                }
                                mainList.visibility = View.GONE
                                optimizationBtn.visibility = View.GONE

                                mainList.adapter?.notifyDataSetChanged()
                            }

                            // pause stays true only when unSafeRubbishSize, residualFileSize and
                            // noSystemCacheSize are all zero or less. Both blocks set the same
                            // text, whose first number is unSafeRubbishSize plus
                            // noSystemCacheSize, so 300 and 50 give 350.
                            SCAN_STATE_COMPLETE -> {
                                var pause = true
                                if (it.unSafeRubbishSize > 0) {
                                    scanStateTxt.text =
                                        getString(
                                            R.string.main_phone_has_garbage_cacheT_new,
                                            it.unSafeRubbishSize + it.noSystemCacheSize,
                                            it.residualFileSize,
                                            it.unSafeExceptionRubbish,
                                        )
                                    scanSummaryTxt.text = getString(R.string.main_phone_tile_head)
                                    statusImg.background =
                                        resources.getDrawable(R.drawable.phonecleaner_icon_clean)
                                    pause = false
                                }
                                if (it.residualFileSize > 0 || it.noSystemCacheSize > 0) {
                                    scanStateTxt.text =
                                        getString(
                                            R.string.main_phone_has_garbage_cacheT_new,
                                            it.unSafeRubbishSize + it.noSystemCacheSize,
                                            it.residualFileSize,
                                            it.unSafeExceptionRubbish,
                                        )
                                    scanSummaryTxt.text = getString(R.string.main_phone_tile_head)
                                    statusImg.background =
                                        resources.getDrawable(R.drawable.phonecleaner_icon_clean)
                                    pause = false
                                }

                                // Pausing holds the current angle and clears the flag, so a later
                                // VIRUS state resumes the animation.
                                if (pause) {
                                    statusAnimImgAnimator?.pause()
                                    statusImaAnimatorRunning = false
                                }
                                // The button is made visible only in this state. Its click handler
                                // then picks rescan or optimization from the same state values.
                                optimizationBtn.visibility = View.VISIBLE
                            }

                        }

                        // Placed after the when, so the main list becomes visible and rebinds only
                        // once the scan is complete.
                        if (it.scanState == SCAN_STATE_COMPLETE) {
                            mainList.visibility = View.VISIBLE
                            mainList.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * MainAdapter calls this after binding a tile that has a summary resource. It reads
     * phoneMainUiState.value at that moment, so each tile reflects the state current at rebind
     * time. A null view, or a layout without summary or red_pot, skips that part.
     */
    private fun refreshTile(v: View?) {
        if (null != v) {
            val summary = v.findViewById<TextView>(R.id.summary)
            if (null != summary) {
                when (v.id) {
                    // unUsedStorage is split on spaces and its first two parts fill the format, so
                    // "12.5 GB" gives "12.5" and "GB". A null value leaves the summary invisible
                    // as bound.
                    R.id.space_clean -> {
                        viewModel.phoneMainUiState.value.unUsedStorage?.split(" ")?.let {
                            summary.text = getString(
                                R.string.manui_space_format13,
                                it[0],
                                it[1]
                            )
                            summary.visibility = View.VISIBLE
                        }
                    }

                    R.id.auto_run -> {
                        summary.text = getString(
                            R.string.manui_autorun_remain13,
                            viewModel.phoneMainUiState.value.autoRunCount
                        )
                        summary.visibility = View.VISIBLE
                    }

                    // Shows the free share of memory: a used percentage of 35 gives 65.
                    R.id.memory_accelerate -> {
                        summary.text = getString(
                            R.string.manui_funccard_promptopt_memory_title, 100 - viewModel.phoneMainUiState.value.totalMemoryUsedPercent
                        )
                        summary.visibility = View.VISIBLE
                    }

                    R.id.virus_scan -> {
                        // Exactly zero shows the no-virus text; any other count uses the format
                        // with the number.
                        if (viewModel.phoneMainUiState.value.virusCount == 0) {
                            summary.text =
                                getString(R.string.main_phone_tile_no_virus)
                        } else {
                            summary.text = getString(
                                R.string.main_phone_tile_has_virus,
                                viewModel.phoneMainUiState.value.virusCount
                            )
                        }
                        summary.visibility = View.VISIBLE
                    }

                    else -> {
                        Log.d("PhoneMainViewModel", "refresh tile unknown id ${v.id}")
                    }
                }
            }
        }

        // Second pass on the same view. Each of the four tiles shows its red dot only when its
        // matching flag in the state is true, and hides it otherwise.
        if (null != v) {
            val redPot = v.findViewById<ImageView>(R.id.red_pot)
            if (null != redPot) {
                when (v.id) {
                    R.id.space_clean -> {
                        redPot.visibility =
                            if (!viewModel.phoneMainUiState.value.isShowDiskCleanRedPot) View.GONE else View.VISIBLE
                    }

                    R.id.auto_run -> {
                        redPot.visibility =
                            if (!viewModel.phoneMainUiState.value.isShowAutoRunRedPot) View.GONE else View.VISIBLE
                    }

                    R.id.memory_accelerate -> {
                        redPot.visibility =
                            if (!viewModel.phoneMainUiState.value.isShowAccelerateRedPot) View.GONE else View.VISIBLE
                    }

                    R.id.virus_scan -> {
                        redPot.visibility =
                            if (!viewModel.phoneMainUiState.value.isShowAntiVirusRedPot) View.GONE else View.VISIBLE
                    }

                    else -> {
                        Log.d("PhoneMainViewModel", "refresh tile unknown id ${v.id}")
                    }
                }
            }
        }
    }

    /**
     * Receives the id MainAdapter set on the tapped tile, after the item's own action has already
     * run. Each branch opens its screen, and ids not listed here are only logged.
     */
    private fun handleClick(id: Int) {
        when (id) {
            R.id.space_clean -> {
                EventTrackerUtils.trackZSC106Event(
                    requireContext(), 2, null
                )
                viewModel.actionsAgent.gotoDiskClean()
            }

            R.id.memory_accelerate -> {
                EventTrackerUtils.trackZSC105Event(
                    requireContext(), 2, null
                )
                viewModel.actionsAgent.gotoMemoryAccelerate()
            }

            // Opens an activity in the system Settings package by class name through ReflectUtils.
            R.id.battery_manager -> {
                ReflectUtils.jumpActivity(
                    context, "com.android.settings",
                    "com.android.settings.Settings\$PowerUsageSummaryActivity"
                )
            }

            R.id.app_clone -> {
                ReflectUtils.jumpActivity(
                    context, "com.android.settings",
                    "com.android.settings.Settings\$ThirdAppManageMultiSpaceActivity"
                )
            }

            R.id.virus_scan -> {
                // With a positive antivirus count, the screen opens with the extra operate set to
                // 1; otherwise it opens with no extra.
                if (ReflectUtils.ReflectAntiVirusCnt(context) > 0) {
                    ReflectUtils.jumpActivityWithExtra(
                        context, MainConst.PACKAGE_NAME,
                        MainConst.ANTIVIRUS_ACTIVITY, "operate", 1
                    )
                } else {
                    ReflectUtils.jumpActivity(
                        context, MainConst.PACKAGE_NAME,
                        MainConst.ANTIVIRUS_ACTIVITY
                    )
                }
            }

            R.id.app_lock -> {
                PrivacySpaceUtils.getInstance(requireContext()).authPass(requireActivity())
            }

            R.id.net_manager -> {
                ReflectUtils.jumpActivityWithActionForResultWithExtra(
                    context, MainConst.TRAFFIC_MONITOR_ACTION, "subid", -1
                )
            }

            R.id.auto_run -> {
                viewModel.actionsAgent.gotoAutoRunManager()
            }

            R.id.permission_manager -> {
                ReflectUtils.jumpActivityForResultWithExtra(
                    context, MainConst.PACKAGE_NAME,
                    MainConst.PERMISSION_MAIN_ACTIVITY, "from", 0
                )
            }

            R.id.find_phone -> {
                ReflectUtils.jumpFindPhoneActivity(context)
            }

            R.id.intercept_manager -> {
                // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP.
                // resolveActivity is checked first, so with no handler the tap is logged and
                // ignored, and the catch still covers a failed start.
                val intent = Intent("com.syteza.mms.action.xui.launchharass")
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("extra_show_back_button", true)
                if (null == intent.resolveActivity(
                        requireActivity().getPackageManager()
                    )
                ) {
                    Log.d("PhoneMainViewModel", "can not find activity")
                    return
                }
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.d("PhoneMainViewModel", "error ", e)
                }
            }

            else -> {
                Log.w("PhoneMainViewModel", "unknown id $id")
            }
        }
    }

    /**
     * Shared by both lists. type picks the item layout for every position, callback gets the
     * tapped tile's id, and afterBind lets the fragment fill state-driven parts after each bind.
     */
    class MainAdapter(
        private val items: List<MainItem>, private val type: Int,
        private val callback: (id: Int) -> Unit, private val afterBind: (view: View) -> Unit
    ) :
        RecyclerView.Adapter<MainAdapter.MainViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
            val view: View
            if (type == 0) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.main_list_item, parent, false)
            } else {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.other_tool_list_item, parent, false)
            }
            return MainViewHolder(view)
        }

        override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
            // The item id becomes the view id, which is how handleClick and refreshTile tell tiles
            // apart. A recycled view takes the id of its new item.
            holder.itemView.setId(items[position].id)
            holder.icon.setImageResource(items[position].iconRes)
            holder.title.setText(items[position].titleRes)

            // Only items with a summary resource get text and the afterBind call. For the four
            // state-driven tiles the summary is INVISIBLE, keeping its space, until refreshTile
            // fills and shows it.
            items[position].summaryRes?.let {
                if (holder.itemView.id == R.id.space_clean || holder.itemView.id == R.id.auto_run ||
                    holder.itemView.id == R.id.memory_accelerate || holder.itemView.id == R.id.virus_scan) {
                    holder.summary?.visibility = View.INVISIBLE
                } else {
                    holder.summary?.visibility = View.VISIBLE
                }
                holder.summary?.setText(it)

                afterBind(holder.itemView)
            }
            // The item's own action runs before the fragment callback receives the id.
            holder.view.setOnClickListener {
                items[position].action()
                callback(holder.itemView.id)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Every position returns the adapter's type, so each list uses a single view type.
         */
        override fun getItemViewType(position: Int): Int {
            return type
        }

        /**
         * red_pot and summary are nullable because findViewById returns null when the inflated
         * layout lacks them; icon and title must exist in both layouts.
         */
        class MainViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.icon)
            val redPot: ImageView? = view.findViewById(R.id.red_pot)
            val title: TextView = view.findViewById(R.id.title)
            val summary: TextView? = view.findViewById(R.id.summary)

            /**
             * A new holder starts with its summary GONE, so only a bind with a summary resource
             * makes it visible or invisible.
             */
            init {
                summary?.visibility = View.GONE
            }
        }
    } // class MainAdapter


}
