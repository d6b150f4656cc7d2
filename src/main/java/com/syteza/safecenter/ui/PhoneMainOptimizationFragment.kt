/*
 * Drives the progress screen of a phone-wide optimization by watching the activity-scoped
 * PhoneMainViewModel's UI state while the view is at least STARTED. Each time the state's
 * cleanState changes, the collector reconfigures the header views for the memory, junk or virus
 * phase. It then rebuilds the shared items list from that phase's data and tells the adapter to
 * redraw. MyAdapter holds a reference to that same list, so changes to items show up after
 * notifyDataSetChanged. The complete state navigates on to the completion fragment.
 */
package com.syteza.safecenter.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.Formatter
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
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType
import com.lenovo.performancecenter.performance.FmActivityUtils
import com.lenovo.safecenter.antivirus.utils.VirusUtils
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils
import com.syteza.safecenter.R
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The lateinit view fields are bound in onViewCreated, and the collector reads them; touching them
 * before that throws UninitializedPropertyAccessException.
 */
class PhoneMainOptimizationFragment: Fragment() {
    lateinit var listView: RecyclerView
    lateinit var statusImageView: ImageView
    lateinit var iconImageView: ImageView
    lateinit var cleanTypeTextView: TextView
    lateinit var spaceTitleTextView: TextView
    lateinit var spaceSummaryTextView: TextView
    lateinit var unitTextView: TextView

    /**
     * One list row: icon, title and an already formatted size or summary text.
     */
    data class Item(val drawable: Drawable, val title: String, val summary: String)

    /**
     * This list is the adapter's backing data, not a copy. Callers clear and refill it in place
     * and must call notifyDataSetChanged afterwards, because the adapter does no diffing of its
     * own.
     */
    var items = mutableListOf<Item>()
    /**
     * The adapter renders rows from whatever list it was given at construction; it never replaces
     * that reference.
     */
    class MyAdapter(val data: List<Item>): RecyclerView.Adapter<MyAdapter.MyViewHolder>()  {
        class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val icon = itemView.findViewById<ImageView>(R.id.icon)
            val title = itemView.findViewById<TextView>(R.id.title)
            val summary = itemView.findViewById<TextView>(R.id.summary)
        }
        /**
         * The row is inflated with attachToRoot false because RecyclerView attaches the holder's
         * view itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.phone_main_optimization_item, parent, false))
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.icon.setImageDrawable(data[position].drawable)
            holder.title.text = data[position].title
            holder.summary.text = data[position].summary
        }
        override fun getItemCount() = data.size
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_phone_main_optimization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the provider to the activity lets this fragment and the other phone-main
        // fragments share one view model instance.
        val model = ViewModelProvider(requireActivity(), Factory(requireActivity().applicationContext)).get(PhoneMainViewModel::class.java)
        listView = view.findViewById(R.id.list)
        // The button is only shown disabled here; the complete branch uses it just as a view to
        // find the NavController.
        view.findViewById<Button>(R.id.status_btn).isEnabled = false
        statusImageView = view.findViewById(R.id.status_img)
        iconImageView = view.findViewById(R.id.icon_img)
        cleanTypeTextView = view.findViewById(R.id.type_status)
        spaceTitleTextView = view.findViewById(R.id.space_title)
        spaceSummaryTextView = view.findViewById(R.id.space_summary)
        unitTextView = view.findViewById(R.id.unit_txt)
        // The adapter is set before collection starts, so every later state update only has to
        // mutate items and notify.
        listView.adapter = MyAdapter(items)
        // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts it
        // on return. Each restart builds a fresh distinctUntilChanged, so the first value after
        // restart is handled again even if its cleanState matches the last one.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only cleanState is compared. A later emission with the same phase but new
                // runningApps, junkInfo or virusInfo is dropped, so each phase fills the list from
                // the first value that enters it.
                model.phoneMainUiState.distinctUntilChanged { oldItem, newItem ->
                    oldItem.cleanState == newItem.cleanState
                }.collect() { state ->
                    // Clean states: 2 memory, 3 junk, 4 virus, 5 complete
                    if(state.cleanState == CLEAN_STATE_MEMORY) {
                        // Memory phase: the icon is visible and all size texts are hidden.
                        iconImageView.visibility = View.VISIBLE
                        spaceTitleTextView.visibility = View.GONE
                        spaceSummaryTextView.visibility = View.GONE
                        unitTextView.visibility = View.GONE
                        statusImageView.setImageResource(R.drawable.phone_three_module_blue_circle)
                        cleanTypeTextView.text = getString(R.string.manui_memory_accelerating)

                        // Any layout animation and listener left on the list are removed before
                        // the list animation call, so earlier leftovers are not replayed.
                        listView.clearAnimation()
                        listView.layoutAnimation = null
                        listView.setLayoutAnimationListener(null)
                        FmActivityUtils.transOutToRightAnimation(requireContext(), listView, 0.2f, null)

                        // A null runningApps skips the refill, leaving the previous phase's rows
                        // on screen.
                        state.runningApps?.let {
                            Log.d("PhoneMainViewModel", "ui memory " + it.size + " ")
                            items.clear()
                            it.forEach() {
                                Log.d("PhoneMainViewModel", "app " + it.appLable + " memory " +   it.memorySize)
                                // memorySize is widened to Long and passed as a byte count, so
                                // formatFileSize picks the unit and locale formatting.
                                items.add(Item(BitmapDrawable(it.appIcon), it.appLable, Formatter.formatFileSize(requireContext(), it.memorySize.toLong())))
                            }
                            // The refill replaces every row, so a full data-set change is
                            // signalled.
                            listView.adapter?.notifyDataSetChanged()
                        }
                    } else if(state.cleanState == CLEAN_STATE_SPACE) {
                        // Junk phase: the size title and summary are shown, while the unit and
                        // icon views are hidden.
                        iconImageView.visibility = View.GONE
                        spaceTitleTextView.visibility = View.VISIBLE
                        spaceSummaryTextView.visibility = View.VISIBLE
                        unitTextView.visibility = View.GONE
                        statusImageView.setImageResource(R.drawable.phone_three_module_blue_circle)
                        cleanTypeTextView.text = getString(R.string.manui_junk_cleaning)
                        // The formatted size is split at a space into number and unit. For
                        // example, if newFormat returned "12.3 MB", the title would show "12.3"
                        // and "MB" would be inserted into the junk-size summary string.
                        val spaceStr = FormatsizeToolUtils.newFormat(state.noSystemCacheSize)
                        val sizeParts = spaceStr.split(" ")
                        spaceTitleTextView.text = sizeParts[0]
                        spaceTitleTextView.setTextColor(resources.getColor(R.color.mainui_titlebar_main_text_color))
                        spaceSummaryTextView.text = getString(R.string.manui_junk_size, sizeParts[1])

                        listView.clearAnimation()
                        listView.layoutAnimation = null
                        listView.setLayoutAnimationListener(null)
                        FmActivityUtils.transOutToRightAnimation(requireContext(), listView, 0.2f, null)

                        state.junkInfo?.let {
                            Log.d("PhoneMainViewModel", "ui space")
                            items.clear()
                            it.forEach() {
                                var drawable: Drawable
                                // The icon is picked by junk type; any type not listed falls back
                                // to the cache icon.
                                if(it.type == FmCleanItemType.CACHE) {
                                    drawable = resources.getDrawable(R.drawable.ic_vector_cleanmgr_fm_cache)
                                } else if(it.type == FmCleanItemType.REMANENT) {
                                    drawable = resources.getDrawable(R.drawable.ic_vector_cleanmgr_fm_remanent)
                                } else if(it.type == FmCleanItemType.SYSTEMJUNK) {
                                    drawable = resources.getDrawable(R.drawable.ic_vector_cleanmgr_fm_systemjunk)
                                } else if(it.type == FmCleanItemType.DAMAGEDAPK) {
                                    drawable = resources.getDrawable(R.drawable.ic_vector_cleanmgr_fm_damagedapk)
                                } else {
                                    drawable = resources.getDrawable(R.drawable.ic_vector_cleanmgr_fm_cache)
                                }
                                Log.d("PhoneMainViewModel", "app " + it.name + " memory " +   it.size)
                                // Row sizes use the same newFormat formatter as the header total.
                                items.add(Item(drawable, it.name, FormatsizeToolUtils.newFormat(it.size)))
                            }
                            listView.adapter?.notifyDataSetChanged()
                        }
                    } else if(state.cleanState == CLEAN_STATE_VIRUS) {
                        // Virus phase: the size title, summary and unit view are all visible, with
                        // a red status circle.
                        iconImageView.visibility = View.GONE
                        spaceTitleTextView.visibility = View.VISIBLE
                        spaceSummaryTextView.visibility = View.VISIBLE
                        unitTextView.visibility = View.VISIBLE
                        statusImageView.setImageResource(R.drawable.three_module_red_circle)
                        cleanTypeTextView.text = getString(R.string.manui_virus_cleaning)
                        spaceSummaryTextView.text = getString(R.string.has_virus)

                        listView.clearAnimation()
                        listView.layoutAnimation = null
                        listView.setLayoutAnimationListener(null)
                        FmActivityUtils.transOutToRightAnimation(requireContext(), listView, 0.2f, null)

                        // A null virusInfo leaves the title text and the old rows unchanged.
                        state.virusInfo?.let {
                            Log.d("PhoneMainViewModel", "ui virus")
                            // The title shows the number of entries in virusInfo, not a byte size.
                            spaceTitleTextView.text = it.size.toString()
                            spaceTitleTextView.setTextColor(resources.getColor(R.color.virus_number_phone))
                            items.clear()
                            it.forEach() {
                                var drawable:Drawable
                                var packageName: String
                                var memory: String
                                // An entry whose packageName ends in "apk", in any case under the
                                // default locale, is treated as a file. Its label is the last path
                                // segment, so "/sdcard/Download/a.apk" shows as "a.apk".
                                if (it.packageName != null && it.packageName.lowercase(Locale.getDefault()).endsWith("apk")) {
                                    drawable = resources.getDrawable(R.drawable.virus_apk)
                                    packageName = it.packageName.split("/").last()
                                    memory = VirusUtils.FormetFileSize(it.fileSize)
                                } else {
                                    // Other entries are treated as packages. initEntityData runs
                                    // first, then getPackageInfo and loadIcon supply the app's own
                                    // icon and softName.
                                    it.initEntityData(context)
                                    try {
                                        val packageInfo = it.getPackageInfo(context)
                                        drawable = packageInfo.applicationInfo.loadIcon(requireContext().packageManager)
                                        packageName = it.softName
                                    } catch (e: Exception) {
                                        // Package not installed: fall back to the apk icon and file name
                                        drawable = resources.getDrawable(R.drawable.virus_apk)
                                        // In the fallback, a null packageName yields an empty
                                        // title rather than failing.
                                        packageName = it.packageName?.split("/")?.last() ?: ""
                                    }
                                    memory = VirusUtils.FormetFileSize(it.fileSize)
                                }
                                Log.d("PhoneMainViewModel", "app " + packageName + " memory " +   memory)
                                items.add(Item(drawable, packageName, memory))
                            }
                            // The rows are redrawn only after every entry has been converted,
                            // including the fallback ones.
                            listView.adapter?.notifyDataSetChanged()
                        }
                    } else if(state.cleanState == CLEAN_STATE_COMPLETE) {
                        // Any view inside the navigation host can resolve the NavController, so
                        // the status button serves as the anchor for leaving this screen.
                        view.findViewById<View>(R.id.status_btn).findNavController().navigate(R.id.action_phoneMainOptimizationFragment_to_phoneMainCompleteFragment)
                    }
                }
            }
        }
    }
}
