/*
 * A bottom-sheet fragment that shows a close icon and, unless a subclass opts out, a list of
 * pickable items, configured entirely through its arguments Bundle. The companion writes that
 * Bundle under keys that onViewCreated reads back, so the key strings on both sides must stay in
 * step. popupTag and targetKey live in the same Bundle, and each user action (close click, item
 * pick, item click, dismiss) is posted on the default EventBus as a PopupEvent carrying both, so
 * subscribers can tell which popup sent it. popupTag must be set before any event is posted,
 * because its getter asserts that it is present.
 */
package com.sina.lib.common.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sina.lib.common.R
import com.sina.lib.common.widget.recyclerview.SinglePickAdapter
import com.sina.lib.common.widget.recyclerview.SinglePickDataInfo
import com.sina.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import org.greenrobot.eventbus.EventBus

/**
 * 可复用的弹框框架，最底层基类
 * 细节加持：
 *  - 本地popup tag用于消息发送时识别
 *  - targetKey用于消息发送时识别(由外界显式设置)
 */
open class BottomPopup : BottomSheetDialogFragment(), View.OnClickListener,
    SinglePickAdapter.OnItemActionListener {

    companion object PopupFactory {
        /**
         * The companion itself, for callers that write `BottomPopup.factory`.
         */
        val factory: PopupFactory
            get() = this

        /**
         * retTvDrawableRes is stored under "icCloseRes" and becomes the close icon's image;
         * selectedIndex defaults to -1 and is handed unchanged to SinglePickAdapter.setData as the
         * picked position.
         */
        fun createArguments(list: ArrayList<SinglePickDataInfo>? = null
                            , retTvDrawableRes : Int = 0
                            , icCloseScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
                            , icSinglePickMode : Boolean = false
                            , selectedIndex : Int = -1
                            , showHeader : Boolean = false)
        : Bundle {
            val args = Bundle()
            args.putInt("icCloseRes", retTvDrawableRes)
            args.putSerializable("icCloseScaleType", icCloseScaleType)
            args.putParcelableArrayList("icInfoList", list)
            args.putBoolean("icSinglePickMode", icSinglePickMode)
            args.putInt("icPickedPosition", selectedIndex)
            args.putBoolean("showHeader", showHeader)
            return args
        }

        /**
         * The list is copied into an ArrayList because the Bundle only stores ArrayLists, and
         * showHeader keeps its default false; popupTag is not set here, so callers must set it
         * before the popup can post events.
         */
        fun newInstance(list: List<SinglePickDataInfo>? = null
                        , icCloseRes : Int = 0
                        , scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
                        , icSinglePickMode : Boolean = false
                        , icPickedPosition : Int = -1)
        : BottomPopup {
            val popup = BottomPopup()
            popup.arguments = createArguments(list?.let { ArrayList(it) }, icCloseRes, scaleType, icSinglePickMode, icPickedPosition)
            return popup
        }
    }

    /**
     * In this class type is one of "dismiss", "popupCloseClick", "itemPicked" or "itemClick";
     * position stays -1 for the events that are not tied to a list item.
     */
    class PopupEvent(
        val type : String,
        val tag : String,
        val target : String?,
        val position: Int = -1,
        val payload: String?
    ) {
        companion object
    }

    /**
     * onViewCreated installs this delegate, not the fragment itself, as the close icon's click
     * listener.
     */
    protected val clickDelegate = ClickDelegate(this)

    var popupTag: String
        get() {
            // Both assertions throw if there are no arguments or if popupTag was never set.
            return arguments!!.getString("popupTag")!!
        }
        set(value) {
            // Creates the arguments Bundle on demand, so the tag can be set before or after
            // createArguments has supplied one.
            var bundle = arguments
            if (bundle == null) {
                bundle = Bundle()
                arguments = bundle
            }
            bundle.putString("popupTag", value)
        }

    var targetKey: String?
        get() {
            // Still asserts that arguments exist, but a missing key simply yields null.
            return arguments!!.getString("targetKey")
        }
        set(value) {
            var bundle = arguments
            if (bundle == null) {
                bundle = Bundle()
                arguments = bundle
            }
            bundle.putString("targetKey", value)
        }

    private var adapter : RecyclerView.Adapter<*>? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popup_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment must have been given arguments from createArguments; a Bundle built only by
        // the popupTag or targetKey setter lacks "icCloseScaleType", and the cast below then
        // throws.
        val bundle = arguments!!
        view.findViewById<AppCompatImageView>(R.id.ppbListClose)
            .setImageResource(bundle.getInt("icCloseRes"))
        view.findViewById<AppCompatImageView>(R.id.ppbListClose)
            .scaleType = bundle.getSerializable("icCloseScaleType") as ImageView.ScaleType
        view.findViewById<AppCompatImageView>(R.id.ppbListClose)
            .setOnClickListener(clickDelegate)
        // A subclass returning true leaves the list without a layout manager or adapter, and the
        // adapter field stays null.
        if (shouldSkipListSetup(view.findViewById(R.id.ppbListRV))) return
        view.findViewById<RecyclerView>(R.id.ppbListRV)
            .layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.ppbListRV)
            .setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.ppbListRV)
            .addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                .size(1)
                .drawable(R.drawable.hor_divider_line_wtf)
                .build()
            )
        // Registering the fragment as listener routes adapter picks and clicks to the overrides
        // below, which turn them into PopupEvents.
        adapter = SinglePickAdapter()
        (adapter as SinglePickAdapter).listener = this

        view.findViewById<RecyclerView>(R.id.ppbListRV)
            .adapter = adapter
        if (adapter is SinglePickAdapter) {
            (adapter as SinglePickAdapter).setData(
                bundle.getParcelableArrayList(
                    "icInfoList"
                )
                , bundle.getBoolean("icSinglePickMode")
                , bundle.getInt("icPickedPosition")
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * The fragment is the dialog's dismiss listener (a listener set on the dialog itself would be
     * replaced by, or clash with, the fragment's own), so the event is posted here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Posted after super, so the close-click and item-click paths, which both call dismiss,
        // deliver their own event first and then this "dismiss" event.
        super.onDismiss(dialog)
        EventBus.getDefault().post(PopupEvent("dismiss", popupTag, targetKey, -1, null))
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.ppbListClose) closePopup()
    }

    /**
     * Subscribers receive "popupCloseClick" before the "dismiss" that dismiss() triggers through
     * onDismiss.
     */
    protected fun closePopup() {
        EventBus.getDefault().post(PopupEvent("popupCloseClick", popupTag, targetKey, -1, null))
        dismiss()
    }

    override fun onItemPicked(position: Int, payload: String?) {
        // A pick does not close the popup.
        EventBus.getDefault().post(PopupEvent("itemPicked", popupTag, targetKey, position, payload))
    }

    /**
     * A selection is reported exactly like a pick, while a deselection posts nothing.
     */
    override fun onItemSelected(position: Int, payload: String?){
        onItemPicked(position, payload)
    }

    override fun onItemDeselected(position: Int, payload: String?) {
    }

    override fun onItemClick(position: Int, payload: String?) {
        // Forwarding means a subclass that overrides onItemClick2 changes the behaviour of both
        // click callbacks.
        onItemClick2(position, payload)
    }

    override fun onItemClick2(position: Int, payload: String?) {
        // Posts "itemClick" and then closes the popup, which in turn posts "dismiss".
        EventBus.getDefault().post(PopupEvent("itemClick", popupTag, targetKey, position, payload))
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 是否略过ListSetup
     */
    open fun shouldSkipListSetup(ppbListRV: RecyclerView): Boolean {
        return false
    }
}
