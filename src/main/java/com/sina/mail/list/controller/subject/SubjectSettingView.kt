/*
 * An inline view version of the same public/private pick list used by SubjectSettingPopup, with a
 * back icon below the list. The constructor does all the setup and setInitPub only moves the
 * selection, so the current visibility is applied after construction through setInitPub.
 */
package com.sina.mail.list.controller.subject

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.sina.lib.common.BaseApp
import com.sina.lib.common.widget.recyclerview.SinglePickAdapter
import com.sina.lib.common.widget.recyclerview.SinglePickDataInfo
import com.sina.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.mail.list.R

class SubjectSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0): LinearLayout(context, attrs, defStyleAttr)
{
    private var bottomIcon: AppCompatImageView
    private var adapter: SinglePickAdapter

    init
    {
        orientation = VERTICAL

        // Attaches the layout to this LinearLayout, so the findViewById calls below find lwbcRV
        // and lwbcIcBottom inside it.
        LayoutInflater.from(context).inflate(R.layout.list_with_bottom_icon, this, true)

        val listView = findViewById<RecyclerView>(R.id.lwbcRV).apply {
            setHasFixedSize(true)
            // Rows are separated by a 1-pixel drawable line. Fixed size is set because the list
            // always holds the same two rows.
            addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(1).drawable(R.drawable.hor_divider_line_wtf).build())
            layoutManager = LinearLayoutManager(context)
        }
        adapter = SinglePickAdapter()

        // Icons as in SubjectSettingPopup: public uses btn_channel_box and private uses icon_lock.
        val pubItem = SinglePickDataInfo(R.drawable.btn_channel_box, R.drawable.icon_right,
                BaseApp.getInstance().getString(R.string.pub), BaseApp.getInstance().getString(R.string.pub_subject_tips))
        val privItem = SinglePickDataInfo(R.drawable.icon_lock, R.drawable.icon_right,
                BaseApp.getInstance().getString(R.string.priv), BaseApp.getInstance().getString(R.string.priv_subject_tips))

        adapter.setData(arrayListOf(pubItem, privItem), true)
        listView.adapter = adapter

        bottomIcon = findViewById(R.id.lwbcIcBottom)
        bottomIcon.setImageResource(R.drawable.icon_back)
    }

    fun setInitPub(isPub: Boolean)
    {
        // Index 0 is the public row and index 1 the private one, matching the order passed to
        // setData.
        adapter.setSelectedPosition(if (isPub) 0 else 1)
    }
}
