/*
 * Hosts a three-tab message pager with a tab bar, a sliding tab indicator and an action popup
 * whose delete, hide and cancel buttons act on the visible page. Tab taps, swipes and
 * SetIntitalItem all go through SetBottomTab, which finds child pages by the tag
 * "android:switcher:<pager id>:<position>". It triggers each page's first data load. Three flags
 * limit LoadInitialData to once per page until SetIntitalItem clears them. triggerDelPop fades the
 * popup and slides errorWrapper together, and backPressed closes the popup. Activity results
 * reaching this fragment are passed on to its child fragments.
 */
package com.app.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.adapter.MessagePagerAdapter;
import com.app.dashboard.DashBoardActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.app.views.NestingViewPager;
import com.ixdania.R;

import java.util.List;

public class MessagesMainFragment extends BaseFragment {

    private NestingViewPager pager;
    private MessagePagerAdapter adapter;
    public String TAG= this.getClass().getName();
    /**
     * Load-once flags for pages 0, 1 and 2, set only after that page's LoadInitialData has run.
     */
    private boolean allLoaded=false,friendsLoaded=false,favsLoaded=false;
    private View pageSlider;
    private TextView txt_tab_Visits,txt_tab_Votes,txt_tab_Winks,cancelMessage,deleteMessage,hideMessage,txt_tab_Photos;
    private LinearLayout lay_tab_Visits,lay_tab_Votes,lay_tab_Matches,errorWrapper,lay_tab_Photos;
    private ImageView msgFriendList;

    /**
     * Popup holding the delete, hide and cancel buttons; it starts at alpha 0 and is faded in and
     * out by triggerDelPop.
     */
    private FrameLayout actionPopMsgWrap;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate( R.layout.fragment_messages_main, container, false );
        Utils.googleTrack("Notification View",getActivity().getApplication());

        // If setup throws, the stack trace is printed and the partly wired view is still returned,
        // so later handlers may meet fields that were never assigned.
        try
        {
            initTab(view);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Looks up and wires all views; the tab bar is set up before the pager so the tab listeners
     * exist before any page callback arrives.
     */
    private void initTab(View view)
    {
        InitBottomTabBar(view);
        pager = (NestingViewPager) view.findViewById(R.id.pager_messages);
        adapter= new MessagePagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setPagingEnabled(true);
        // A limit of 3 is more than the two neighbours the three tabs need, so created pages stay
        // alive while swiping and the tag lookups keep finding them.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(onPageChangeListener);
        pageSlider = (View) view.findViewById(net.ixdania.R.id.pageSlider);
        actionPopMsgWrap = (FrameLayout)view.findViewById(R.id.actionPopMsgWrap);
        // Starting fully transparent lets the first fade-in in triggerDelPop begin from invisible.
        actionPopMsgWrap.setAlpha(0f);
        errorWrapper = (LinearLayout)view.findViewById(R.id.errorWrapper);
        // Caps the error box at 440dp, otherwise leaves a 40dp total margin; e.g. a 1080px screen
        // at density 3 gives 440dp = 1320px > 1080, so width = 1080 - 120 = 960px.
        if(Constant.SCREEN_WIDTH> Utils.dpToPx(getActivity(),440))
        {
            errorWrapper.getLayoutParams().width = Utils.dpToPx(getActivity(), 440);
        }
        else
        {
            errorWrapper.getLayoutParams().width= Constant.SCREEN_WIDTH-Utils.dpToPx(getActivity(),40);
        }

        errorWrapper.requestLayout();
        // Initial vertical placement; triggerDelPop later animates translationY between 0 and
        // 50dp.
        errorWrapper.setY(Utils.dpToPx(getActivity(), 50));
        deleteMessage=(TextView)view.findViewById(R.id.deleteMessage);
        deleteMessage.setOnClickListener(DeleteClick);
        hideMessage=(TextView)view.findViewById(R.id.hideMessage);
        hideMessage.setOnClickListener(HideClick);
        cancelMessage=(TextView)view.findViewById(R.id.cancelMessage);
        cancelMessage.setOnClickListener(CancelClick);
        msgFriendList = (ImageView) view.findViewById(R.id.msgFriendList);
        msgFriendList.setOnClickListener(ClickForList);
    }


    private void InitBottomTabBar(View view)
    {
        lay_tab_Visits=(LinearLayout)view.findViewById(R.id.lay_tab_Visits);
        lay_tab_Votes=(LinearLayout)view.findViewById(R.id.lay_tab_Votes);
        lay_tab_Matches=(LinearLayout)view.findViewById(R.id.lay_tab_Matches);
        txt_tab_Visits=(TextView)view.findViewById(R.id.txt_tab_Visits);
        txt_tab_Votes=(TextView)view.findViewById(R.id.txt_tab_Votes);
        txt_tab_Winks=(TextView)view.findViewById(R.id.txt_tab_Matches);

        lay_tab_Visits.setOnClickListener(mTabClickListner);
        lay_tab_Votes.setOnClickListener(mTabClickListner);
        lay_tab_Matches.setOnClickListener(mTabClickListner);
    }

    /**
     * Maps the tapped layout, compared by identity, to page index 0, 1 or 2 and switches with a
     * smooth scroll.
     */
    View.OnClickListener mTabClickListner=new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            if(view== lay_tab_Visits)
            {
                SetBottomTab(0,true);
            }
            else if(view== lay_tab_Votes)
            {
                SetBottomTab(1,true);
            }
            else if(view== lay_tab_Matches)
            {
                SetBottomTab(2,true);
            }
        }

    };


    /**
     * Loads any created page that has not loaded yet, then moves the pager to pos; val chooses a
     * smooth scroll and also tells whether the slider must be placed by hand. A tap runs this
     * twice, once directly and once from onPageSelected, and the flags keep the second pass from
     * reloading.
     */
    private void SetBottomTab(int pos,boolean val)
    {
        // Returns null for a page the pager has not created yet; that case is only logged and the
        // flag stays false, so the next call tries again.
        MessagesFragment messagesAllFragment= (MessagesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+0);
        if(messagesAllFragment != null)
        {
            if(!allLoaded)
            {
                messagesAllFragment.LoadInitialData();
                allLoaded=true;
            }
        }
        else
        {
            Debug.e(TAG,"messagesAllFragment null");
        }

        MessagesFragmentFriends messagesFriendsFragment= (MessagesFragmentFriends) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+1);
        if(messagesFriendsFragment != null)
        {
            if(!friendsLoaded)
            {
                messagesFriendsFragment.LoadInitialData();
                friendsLoaded=true;
            }
        }
        else
        {
            Debug.e(TAG,"messagesFriendsFragment null");
        }

        MessagesFragmentFavs messagesFavsFragment= (MessagesFragmentFavs) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+2);
        if(messagesFavsFragment != null)
        {
            if(!favsLoaded)
            {
                messagesFavsFragment.LoadInitialData();
                favsLoaded=true;
            }
        }
        else
        {
            Debug.e(TAG,"messagesFavsFragment null");
        }


        // Without animation there are no in-between scroll offsets, so the slider is placed
        // directly; the 1px offset gets past the zero check in changeSliderPosition. E.g. pos 2 on
        // a 1080px screen at density 3 gives about 0.3148 * (1 + 2160) ≈ 680px.
        if(!val)
        {
            changeSliderPosition(1,pos);
        }

        pager.setCurrentItem(pos,val);
        // CheckSessionExpire runs on every tab change, swipe or initial selection.
        CheckSessionExpire();
    }

    /**
     * Clears all three load flags so every created page loads again, then jumps to position
     * without a smooth scroll.
     */
    public void SetIntitalItem(int position)
    {
        allLoaded=false;
        friendsLoaded=false;
        favsLoaded=false;
        SetBottomTab(position,false);
    }


    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            // Swipes reach the same path as taps, so swiped-to pages are loaded too.
            SetBottomTab(position,true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Feeds the live pixel offset so the indicator follows the finger during a drag.
            changeSliderPosition(positionOffsetPixels,position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    // Moves the tab indicator in step with the pager's scroll offset
    private void changeSliderPosition(int positionOffsetPixels,int position)
    {
        int screenWidth= Constant.SCREEN_WIDTH;

        // A settled page reports offset 0, which is ignored, leaving the slider where the last
        // movement put it.
        if(positionOffsetPixels!=0)
        {
            // The subtraction and division by 3 are integer math before conversion, so any
            // remainder is dropped; e.g. (1080 - 60) / 3 = 340.
            float itemWidth = (screenWidth-Utils.dpToPx(getActivity(),20))/3;
            float perValue = itemWidth/screenWidth;
            // Scales total scrolled pixels by itemWidth / screenWidth, so one full page of scroll
            // moves the slider one tab width; halfway from page 0 to 1 on a 1080px screen gives
            // 0.3148 * 540 ≈ 170px.
            float newPosition = perValue*(positionOffsetPixels+(position*screenWidth));

            pageSlider.setX(newPosition);
        }
    }

    /**
     * true fades the popup in over 300ms and raises errorWrapper to translationY 0 over 400ms;
     * false fades it out, hides it and moves errorWrapper back down by 50dp.
     */
    public void triggerDelPop(boolean isClicked)
    {
        if(isClicked)
        {
            actionPopMsgWrap.animate().alpha(1f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible at animation start because closing leaves the popup GONE.
                    actionPopMsgWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view's animator keeps its listener across later animate() calls, so it
                    // is cleared here to stop the next fade from running this one's callbacks.
                    actionPopMsgWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            })
                    .start();
            errorWrapper.animate().translationY(0f).setDuration(400).start();
        }
        else
        {
            actionPopMsgWrap.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // GONE is set only after the fade ends, so the fade-out stays visible.
                    actionPopMsgWrap.setVisibility(View.GONE);
                    actionPopMsgWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            })
                    .start();

            errorWrapper.animate().translationY(Utils.dpToPx(getActivity(), 50)).setDuration(400).start();
        }
    }

    /**
     * Only acts while the popup is VISIBLE, which also holds during a fade-out, so a second press
     * restarts the close.
     */
    public void backPressed() {
        if(actionPopMsgWrap.getVisibility()==View.VISIBLE)
            triggerDelPop(false);
    }
    /**
     * Closes the popup first, then passes delete to whichever page is current; a page that is not
     * found is skipped quietly.
     */
    View.OnClickListener DeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerDelPop(false);
            if(pager.getCurrentItem()==0){
                MessagesFragment messagesAllFragment= (MessagesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+0);
                if(messagesAllFragment != null)
                {
                    messagesAllFragment.DeleteItem();
                }
            }else if(pager.getCurrentItem()==1){
                MessagesFragmentFriends messagesFriendsFragment= (MessagesFragmentFriends) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+1);
                if(messagesFriendsFragment != null)
                {
                    messagesFriendsFragment.DeleteItem();
                }
            }else if(pager.getCurrentItem()==2){
                MessagesFragmentFavs messagesFavsFragment= (MessagesFragmentFavs) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+2);
                if(messagesFavsFragment != null)
                {
                    messagesFavsFragment.DeleteItem();
                }
            }

        }
    };
    /**
     * Same dispatch as DeleteClick, calling HideItem on the current page.
     */
    View.OnClickListener HideClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerDelPop(false);
            if(pager.getCurrentItem()==0){
                MessagesFragment messagesAllFragment= (MessagesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+0);
                if(messagesAllFragment != null)
                {
                    messagesAllFragment.HideItem();
                }
            }else if(pager.getCurrentItem()==1){
                MessagesFragmentFriends messagesFriendsFragment= (MessagesFragmentFriends) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+1);
                if(messagesFriendsFragment != null)
                {
                    messagesFriendsFragment.HideItem();
                }
            }else if(pager.getCurrentItem()==2){
                MessagesFragmentFavs messagesFavsFragment= (MessagesFragmentFavs) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+2);
                if(messagesFavsFragment != null)
                {
                    messagesFavsFragment.HideItem();
                }
            }

        }
    };

    /**
     * Same dispatch again with CancelItem, so the page can leave its selection state.
     */
    View.OnClickListener CancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            triggerDelPop(false);
            if(pager.getCurrentItem()==0){
                MessagesFragment messagesAllFragment= (MessagesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+0);
                if(messagesAllFragment != null)
                {
                    messagesAllFragment.CancelItem();
                }
            }else if(pager.getCurrentItem()==1){
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+1);
                // instanceof is false for null as well as for any other type, so both cases are
                // skipped.
                if(fragment instanceof MessagesFragmentFriends) {
                    MessagesFragmentFriends messagesFriendsFragment = (MessagesFragmentFriends) fragment;
                    if (messagesFriendsFragment != null) {
                        messagesFriendsFragment.CancelItem();
                    }
                }
            }else if(pager.getCurrentItem()==2){
                MessagesFragmentFavs messagesFavsFragment= (MessagesFragmentFavs) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_messages + ":"+2);
                if(messagesFavsFragment != null)
                {
                    messagesFavsFragment.CancelItem();
                }
            }
        }
    };

    /**
     * Asks the host activity to open the friends list; the cast assumes a DashBoardActivity host,
     * and a null activity, as after detaching, is skipped.
     */
    View.OnClickListener ClickForList= new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DashBoardActivity mDashBoardActivity= (DashBoardActivity) getActivity();
            if(mDashBoardActivity!=null)
            {
                mDashBoardActivity.triggerFriendsList(true);
            }
        }
    };

    /**
     * Results delivered to this fragment are handed to every child fragment so the page that
     * started the request can handle it.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult( requestCode, resultCode, data );
        }
    }
}
