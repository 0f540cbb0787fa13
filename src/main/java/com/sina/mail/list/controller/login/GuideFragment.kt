/*
 * Runs a four-step onboarding pager, then sends the user to the main screen or to login.
 * onCreateView inflates the layout and calls initData, which loads the titles, subtitles and
 * drawable ids. onViewCreated then builds one page per title and attaches the click and page
 * listeners. currentPage tracks the shown page: onPageSelected uses it to toggle the buttons on
 * the last page, and the next button uses it to advance the pager. The skip, register-later and
 * register actions each start another activity and finish the host.
 */
package com.sina.mail.list.controller.login

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sina.lib.common.widget.ClickDelegate
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.controller.MainActivity


class GuideFragment : Fragment(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index of the shown page, set by onPageSelected and by the next button; it equals
     * titleArray.size - 1 on the last page.
     */
    private var currentPage: Int = 0
    /**
     * Drawable ids read in step with titleArray and subTitleArray, so imgResIds[i] is the image
     * for page i.
     */
    private lateinit var imgResIds: ArrayList<Int>
    private var rootView: View? = null
    /**
     * 标题
     */
    private lateinit var titleArray: Array<String>
    /**
     * 子标题
     */
    private lateinit var subTitleArray: Array<String>

    private lateinit var mViews: ArrayList<View>
    private val tag = GuideFragment::class.java.simpleName
    private val clickListener = ClickDelegate(this)
    /**
     * Each access looks the view up again, and view!! means these work only while the fragment's
     * view exists (from onViewCreated on).
     */
    private val vp_guide get() = view!!.findViewById<ViewPager>(R.id.vp_guide)
    private val iv_guide_next get() = view!!.findViewById<View>(R.id.iv_guide_next)
    private val tv_step_over get() = view!!.findViewById<View>(R.id.tv_step_over)
    private val tv_register_latter get() = view!!.findViewById<View>(R.id.tv_register_latter)
    private val btn_register get() = view!!.findViewById<View>(R.id.btn_register)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_guide, container, false)
        // Must run here, before onViewCreated, because initViewPager reads titleArray,
        // subTitleArray and imgResIds.
        initData()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The pages and adapter must exist before listeners are added, since onPageSelected reads
        // titleArray.
        initViewPager()
        bindListeners()
    }

    private fun bindListeners() {
        iv_guide_next.setOnClickListener(this)
        vp_guide.addOnPageChangeListener(this)
        // These three go through clickListener, which wraps this fragment, while the next button
        // calls onClick directly.
        tv_step_over.setOnClickListener(clickListener)
        tv_register_latter.setOnClickListener(clickListener)
        btn_register.setOnClickListener(clickListener)
    }

    private fun initViewPager() {
        mViews = ArrayList()
        // The number of titles sets the page count; a title beyond the fourth has no image id, so
        // imgResIds[i] throws and that page is dropped.
        for (i in titleArray.indices) {
            try {
                // Inflated without a parent, because ViewPagerAdapter adds each page to the pager
                // when it is shown.
                val inflate = layoutInflater.inflate(R.layout.item_guide, null)
                val tvTitle: AppCompatTextView = inflate.findViewById(R.id.tv_guide_title)
                tvTitle.text = titleArray[i]
                val tvSubTitle: AppCompatTextView = inflate.findViewById(R.id.tv_guide_sub_title)
                tvSubTitle.text = subTitleArray[i]
                val ivTitle: AppCompatImageView = inflate.findViewById(R.id.iv_guide_center)
                ivTitle.setImageResource(imgResIds[i])
                mViews.add(inflate)
            } catch (e: Exception) {
                // A failed page is logged and skipped, so mViews can hold fewer pages than there
                // are titles.
                Log.e(tag, e.message)
            }
        }
        // 设置适配器
        vp_guide.adapter = ViewPagerAdapter(mViews)
    }

    /**
     * 数据初始化
     */
    private fun initData() {
        titleArray = resources.getStringArray(R.array.guide_title)
        subTitleArray = resources.getStringArray(R.array.guide_sub_title)

        imgResIds = ArrayList()

        // Finds the drawable by name at runtime; getIdentifier returns 0 when no such drawable
        // exists.
        val resId1 = resources.getIdentifier(
            "icon_guide_01", "drawable",
            SlistApp.instance.packageName
        )
        val resId2 = resources.getIdentifier(
            "icon_guide_02", "drawable",
            SlistApp.instance.packageName
        )
        val resId3 = resources.getIdentifier(
            "icon_guide_03", "drawable",
            SlistApp.instance.packageName
        )
        val resId4 = resources.getIdentifier(
            "icon_guide_04", "drawable",
            SlistApp.instance.packageName
        )

        // The order added is the page order: resId1 belongs to page 0.
        imgResIds.add(resId1)
        imgResIds.add(resId2)
        imgResIds.add(resId3)
        imgResIds.add(resId4)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * With four titles, position 3 is the last page: skip and next are hidden and the two register
     * actions are shown; any other position shows the reverse.
     */
    override fun onPageSelected(position: Int) {
        currentPage = position
        if (currentPage == titleArray.size - 1) {
            // last page
            tv_step_over.visibility = View.GONE
            iv_guide_next.visibility = View.GONE
            btn_register.visibility = View.VISIBLE
            tv_register_latter.visibility = View.VISIBLE
        } else {
            iv_guide_next.visibility = View.VISIBLE
            tv_step_over.visibility = View.VISIBLE
            btn_register.visibility = View.GONE
            tv_register_latter.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_guide_next -> {
                // For example, on page 1 a click sets currentPage to 2 and moves the pager there,
                // which also fires onPageSelected(2).
                if (currentPage < titleArray.size) {
                    currentPage++
                    vp_guide.currentItem = currentPage
                }
            }
            // 跳过 / 稍后注册
            R.id.tv_step_over, R.id.tv_register_latter -> {
                navigateToMain()
            }
            // 立即注册
            R.id.btn_register -> {
                // Finishing the host keeps Back from returning to the guide.
                startActivity(Intent(activity, LoginActivity::class.java))
                activity?.finish()
            }
        }
    }

    private fun navigateToMain() {
        // context!! requires the fragment to still be attached when the click arrives.
        startActivity(MainActivity.createIntent(context!!))
        activity?.finish()
    }

    /**
     * Serves a fixed list of prebuilt page views; a null list reports zero pages.
     */
    inner class ViewPagerAdapter(private val views: ArrayList<View>?) : PagerAdapter() {

        override fun getCount(): Int = views?.size ?: 0

        /**
         * instantiateItem returns the page view itself as its key, so identity is the right match.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            (container as ViewPager).addView(views!![position], 0)
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(views!![position])
        }
    }

}
