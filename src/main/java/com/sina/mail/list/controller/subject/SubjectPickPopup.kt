/*
 * Shows a bottom sheet of subjects for a single choice, topped by a title row with a create
 * button. newInstance puts the list and the current index into the fragment's arguments.
 * onCreateView adds the title row to the base view's header container and routes the create button
 * to the shared click delegate. onClick opens the subject edit popup for a new subject and then
 * dismisses this picker.
 */
package com.sina.mail.list.controller.subject

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.recyclerview.SinglePickDataInfo
import com.sina.mail.list.R
import com.sina.mail.list.controller.PopupManager
import java.util.ArrayList

class SubjectPickPopup : BottomPopup() {

    companion object {
        fun newInstance(infoList: ArrayList<SinglePickDataInfo>, selectedIndex: Int): SubjectPickPopup {
            // The header is turned on so that onCreateView has a container in which to put the
            // title view; single-pick mode marks the current subject and reports a pick as
            // "itemPicked".
            val args = BottomPopup.PopupFactory.createArguments(infoList, R.drawable.icon_close, icSinglePickMode = true, showHeader = true, selectedIndex = selectedIndex)
            return SubjectPickPopup().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // When the base class returns no view, no title row is added and null is passed on.
        if (null != view) {
            // inflate title view and add onListener
            val headerContainer = view.findViewById<FrameLayout>(R.id.ppbListHeaderContainer)
            val titleView = inflater.inflate(R.layout.layout_subject_pick_title, headerContainer, false)
            // The title is inflated without being attached, so it takes its layout params from the
            // container, and is then added explicitly.
            headerContainer.addView(titleView)

            // find newly inflated createTV
            view.findViewById<AppCompatTextView>(R.id.btnSubjectPickCreate).setOnClickListener(clickDelegate)
            return view
        }
        return null
    }

    override fun onClick(v: View?) {
        // The base class handles its own clicks first; only the create button is handled here.
        super.onClick(v)
        when (v?.id) {
            R.id.btnSubjectPickCreate -> {
                PopupManager.showPopup(requireActivity(), "subjectEditTag") {
                    // A null subject id tells the edit popup to create a subject, and this
                    // picker's targetKey is passed on.
                    PopupManager.createSubjectEditPopup(null, targetKey)
                }
                // The picker closes once the edit popup has been requested.
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
