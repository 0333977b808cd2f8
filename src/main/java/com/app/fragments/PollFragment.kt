/*
 * Hosts a two-page poll pager with All and My tabs, a create-poll button and a slider bar under
 * the tabs. init wires the NestingViewPager to a PollsPagerAdapter on the child fragment manager
 * and selects page 0. Tab clicks and onResume go through setTabSelect, which finds the pager's
 * child fragments by their generated tags, triggers the All page's one-time load, moves the pager
 * and checks the session. The page-change listener repositions the slider while the pager scrolls.
 */
package com.app.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.app.adapter.PollsPagerAdapter
import com.app.dashboard.CreatePollActivity
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.utils.Utils
import com.app.views.NestingViewPager
import com.ixdania.R

class PollFragment : BaseFragment(), View.OnClickListener {

    private val TAG = this::class.java.name
    private lateinit var adapter: PollsPagerAdapter
    /**
     * Both flags start false and are set the first time the matching child fragment is found in
     * setTabSelect.
     */
    private var visitsLoaded = false
    private var votesLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_polls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Initialize All Params
     */
    private fun init() {
        adapter = PollsPagerAdapter(childFragmentManager)
        requireView().findViewById<NestingViewPager>(R.id.pagerPolls).adapter = adapter
        requireView().findViewById<NestingViewPager>(R.id.pagerPolls).setPagingEnabled(true)
        requireView().findViewById<NestingViewPager>(R.id.pagerPolls).offscreenPageLimit = 2
        requireView().findViewById<NestingViewPager>(R.id.pagerPolls).addOnPageChangeListener(onPageChangeListener)
        requireView().findViewById<ImageView>(R.id.ivCreatePoll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTabAll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTabMy).setOnClickListener(this)
        setTabSelect(0, true)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivCreatePoll -> {
                val intent = Intent(activity, CreatePollActivity::class.java)
                startActivityForResult(intent, 101)
            }
            R.id.llTabAll -> setTabSelect(0, true)
            R.id.llTabMy -> setTabSelect(1, true)
        }
    }

    /**
     * Use To Set Current selected tab
     *
     * @param position  position
     * @param IsPageFlip If True Then page flip
     */
    fun setTabSelect(position: Int, IsPageFlip: Boolean) {
        // The tag follows the ViewPager fragment format "android:switcher:<pager id>:<position>".
        val fragment: PollAllFragment? = childFragmentManager.findFragmentByTag("android:switcher:${R.id.pagerPolls}:0") as? PollAllFragment
        // getQuizToVote runs only on the first setTabSelect call that finds the All page fragment;
        // later calls skip it.
        if (fragment != null && !visitsLoaded) {
            fragment.getQuizToVote()
            visitsLoaded = true
        }
        val fragment1: PollMyFragment? = childFragmentManager.findFragmentByTag("android:switcher:${R.id.pagerPolls}:1") as? PollMyFragment
        if (fragment1 != null && !votesLoaded) {
            votesLoaded = true
        }
        // With IsPageFlip false the slider is placed directly; the offset is 1 rather than 0
        // because changeSliderPosition returns early on 0.
        if (!IsPageFlip) {
            changeSliderPosition(1, position)
        }
        requireView().findViewById<NestingViewPager>(R.id.pagerPolls).setCurrentItem(position, IsPageFlip)
        CheckSessionExpire()
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            changeSliderPosition(positionOffsetPixels, position)
        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }


    /**
     * Use TO Change Slader Position
     *
     * @param position position
     * @param page     current page
     */
    private fun changeSliderPosition(position: Int, page: Int) {
        Debug.e("Tag", "position=>$position")
        Debug.e("Tag", "page=>$page")
        val scrennWidth = Constant.SCREEN_WIDTH
        // A pager that has settled reports offset 0, which returns here, so the slider stays where
        // the last nonzero offset put it.
        if (position == 0) {
            return
        }
        // Example, assuming dpToPx(20) gives 40 on a 1080 px screen: tabwidth = (1080 - 40) / 2 =
        // 520, percentage ≈ 0.481, and on page 1 with 540 px scrolled Margin ≈ 0.481 * (1080 +
        // 540) ≈ 780.
        val tabwidth = (scrennWidth - Utils.dpToPx(activity, 20f)) / 2
        val percentage = tabwidth.toFloat() / scrennWidth.toFloat()
        val Margin = percentage * (page * scrennWidth + position)
        requireView().findViewById<View>(R.id.pageSlider).setX(Margin)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so each set flag switches to the My tab only once.
        if (Utils.isPollAdded) {
            Utils.isPollAdded = false
            setTabSelect(1, true)
        }
    }
}
