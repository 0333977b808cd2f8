/*
 * Hosts the friends, requests and favorites pages in a pager, with three tab labels, a sliding
 * indicator and a confirm popup for removals. Tab taps, page swipes and SetIntitalItem all pass
 * through SetBottomTab. It loads the requests and favorites pages once each, guarded by flags,
 * before moving the pager. getCounters fetches counts asynchronously, and BindTopBar writes them
 * into the labels. triggerDelPop remembers which page asked, so the confirm button can call back
 * into that page.
 */
package com.app.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.FriendsPagerAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.NestingViewPager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CounterResponse;

import cz.msebera.android.httpclient.Header;

/**
 * Friends tab of the dashboard: my friends, requests and favorites in friendsPager, with their
 * counts in the tab labels and the remove popup the friends and favorites pages open on a long
 * press.
 */
public class FriendsFragment extends BaseFragment {

    private String TAG = FriendsFragment.class.getSimpleName();
    /**
     * Kept so the next getCounters can cancel a request still pending before starting another.
     */
    private AsyncHttpClient asyncHttpClient;
    /**
     * Last parsed counter reply, set just before BindTopBar reads it.
     */
    private CounterResponse counterResponse;

    private NestingViewPager pager;
    private FriendsPagerAdapter adapter;
    /**
     * Each flag makes the page's LoadInitialData run once per SetIntitalItem; page 0 is loaded by
     * the dashboard itself.
     */
    private boolean requestsLoaded = false, favoritesLoaded = false;

    private LinearLayout lay_tab_friends, lay_tab_requests, lay_tab_favorites;
    private TextView txt_tab_friends, txt_tab_requests, txt_tab_favorites;
    /**
     * Indicator under the tabs; only changeSliderPosition sets its x.
     */
    private View pageSlider;

    /**
     * Backdrop of the remove popup; it starts transparent and triggerDelPop fades it in and out.
     */
    private FrameLayout actionPopFriendWrap;
    /**
     * Panel of the popup, pushed down while hidden and slid up when shown.
     */
    private LinearLayout friendPopWrapper;
    private TextView txtRemoveMsg, removeFriend, cancelRemove;
    /**
     * 0 removes a friend (MyFriendsFragment), 1 a favorite (FavoritesFragment).
     */
    private int removeType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        Utils.googleTrack("Friends View", getActivity().getApplication());
        // A failure while wiring the views is only printed, so the view is still returned,
        // possibly with fields left null.
        try {
            initTab(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initTab(View view) {
        InitBottomTabBar(view);
        pager = (NestingViewPager) view.findViewById(R.id.friendsPager);
        adapter = new FriendsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setPagingEnabled(true);
        // A limit of 3 keeps the three pages alive, so they can be found by their tags.
        pager.setOffscreenPageLimit(3);
        // Swipes reach SetBottomTab through onPageSelected, the same path that tab taps use.
        pager.addOnPageChangeListener(onPageChangeListener);
        pageSlider = view.findViewById(net.ixdania.R.id.pageSlider);

        actionPopFriendWrap = (FrameLayout) view.findViewById(R.id.actionPopFriendWrap);
        actionPopFriendWrap.setAlpha(0f);
        friendPopWrapper = (LinearLayout) view.findViewById(R.id.friendPopWrapper);
        // Starts the panel 50dp down, matching its hidden state.
        friendPopWrapper.setY(Utils.dpToPx(getActivity(), 50));
        txtRemoveMsg = (TextView) view.findViewById(R.id.txtRemoveMsg);
        removeFriend = (TextView) view.findViewById(R.id.removeFriend);
        // Both buttons act on removeType, which is set when the popup opens.
        removeFriend.setOnClickListener(RemoveClick);
        cancelRemove = (TextView) view.findViewById(R.id.cancelRemove);
        cancelRemove.setOnClickListener(CancelClick);
    }

    private void InitBottomTabBar(View view) {
        lay_tab_friends = (LinearLayout) view.findViewById(R.id.lay_tab_friends);
        lay_tab_requests = (LinearLayout) view.findViewById(R.id.lay_tab_requests);
        lay_tab_favorites = (LinearLayout) view.findViewById(R.id.lay_tab_favorites);
        txt_tab_friends = (TextView) view.findViewById(R.id.txt_tab_friends);
        txt_tab_requests = (TextView) view.findViewById(R.id.txt_tab_requests);
        txt_tab_favorites = (TextView) view.findViewById(R.id.txt_tab_favorites);
        // All three tabs share one listener, which tells them apart by comparing view identity.
        lay_tab_friends.setOnClickListener(mTabClickListner);
        lay_tab_requests.setOnClickListener(mTabClickListner);
        lay_tab_favorites.setOnClickListener(mTabClickListner);
    }

    View.OnClickListener mTabClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view other than the three stored layouts is ignored.
            if (view == lay_tab_friends)
                SetBottomTab(0, true);
            else if (view == lay_tab_requests)
                SetBottomTab(1, true);
            else if (view == lay_tab_favorites)
                SetBottomTab(2, true);
        }
    };

    private void SetBottomTab(int pos, boolean smoothscroll) {
        // Looks up page 1 by the tag the pager gives its pages (pager id and position). Before the
        // page exists the result is null, and the flag stays false, so the next call tries the
        // load again.
        RequestsFragment requestsFragment = (RequestsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":" + 1);
        if (requestsFragment != null) {
            if (!requestsLoaded) {
                requestsFragment.LoadInitialData();
                requestsLoaded = true;
            }
        } else {
            Debug.e(TAG, "requestsFragment null");
        }

        // Same one-time load for page 2.
        FavoritesFragment favoritesFragment = (FavoritesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":" + 2);
        if (favoritesFragment != null) {
            if (!favoritesLoaded) {
                favoritesFragment.LoadInitialData();
                favoritesLoaded = true;
            }
        } else {
            Debug.e(TAG, "favoritesFragment null");
        }

        // A jump without scrolling may not report an offset, so the slider is moved here; 1 gets
        // past the zero check of changeSliderPosition.
        if (!smoothscroll) {
            changeSliderPosition(1, pos);
        }
        // With smoothscroll true the pager animates and onPageScrolled moves the slider; with
        // false it jumps straight there.
        pager.setCurrentItem(pos, smoothscroll);
        CheckSessionExpire();
    }

    /**
     * Opens the requests page (true) or my friends (false), reloading the requests and favorites
     * pages and the counters.
     */
    public void SetIntitalItem(boolean showRequests) {
        // Clearing the flags before calling SetBottomTab is what makes this call reload both
        // pages; reversing the order would skip the reload.
        requestsLoaded = false;
        favoritesLoaded = false;
        // Jumps without animation, so SetBottomTab places the slider itself.
        SetBottomTab(showRequests ? 1 : 0, false);
        getCounters();
    }

    /**
     * Back to my friends, as when the last request has been answered.
     */
    public void moveToFriends() {
        SetBottomTab(0, true);
    }

    public void getCounters() {
        // Cancels the earlier client's requests for this activity, so only the newest counter
        // request stays pending.
        if (asyncHttpClient != null) {
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        asyncHttpClient.get(getActivity(), URLs.getGlobalCount(getActivity()), new GetCounterHandler());
    }

    public class GetCounterHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decodes the body as UTF-8; an empty body leaves the labels as they were.
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "GetCounterHandler response " + response);
                if (response.length() > 0) {
                    counterResponse = new Gson().fromJson(response, CounterResponse.class);
                    if (counterResponse != null) {
                        // Labels change only when the error code is 0. A missing counter or error
                        // object throws, and the catch below swallows it.
                        if (counterResponse.counter.error.code == 0) {
                            BindTopBar();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure is only logged; the tab labels keep their previous text.
            Debug.e(TAG, "arg3 " + error.getMessage());
        }
    }

    /**
     * A positive count follows the label after a space ("Requests 2"); otherwise the plain label
     * shows. friends counts the pending requests, as on the dashboard's badge.
     */
    private void BindTopBar() {
        try {
            // For example, friends_approved = 3 shows the friends label followed by " 3"; 0 or
            // less shows the bare label.
            if (counterResponse.counter.friends_approved > 0)
                txt_tab_friends.setText(getResources().getString(R.string.friends) + " " + counterResponse.counter.friends_approved);
            else
                txt_tab_friends.setText(getResources().getString(R.string.friends));

            if (counterResponse.counter.friends > 0)
                txt_tab_requests.setText(getResources().getString(R.string.requests) + " " + counterResponse.counter.friends);
            else
                txt_tab_requests.setText(getResources().getString(R.string.requests));

            // Favorites follows the same rule with counter.favorites.
            if (counterResponse.counter.favorites > 0)
                txt_tab_favorites.setText(getResources().getString(R.string.favorites) + " " + counterResponse.counter.favorites);
            else
                txt_tab_favorites.setText(getResources().getString(R.string.favorites));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Also runs after tab taps, since setCurrentItem changes the page; the load flags keep
            // this repeat call from reloading pages.
            SetBottomTab(position, true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes the drag offset to the indicator on every scroll frame.
            changeSliderPosition(positionOffsetPixels, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Moves the tab indicator with the pager: one tab is a third of (width - 20dp).
     */
    private void changeSliderPosition(int positionOffsetPixels, int position) {
        int screenWidth = Constant.SCREEN_WIDTH;
        // A zero offset, meaning the page has settled, is ignored and leaves the slider at its
        // last drag position.
        if (positionOffsetPixels != 0) {
            // With a width of 1080 px and 20dp = 60 px, a tab is (1080 - 60) / 3 = 340 px.
            float itemWidth = (screenWidth - Utils.dpToPx(getActivity(), 20)) / 3;
            float perValue = itemWidth / screenWidth;
            // Page 1 with offset 540 gives 340/1080 * (540 + 1080) = 510 px, halfway between tabs
            // 1 and 2. The 1 px passed by SetBottomTab for page 1 lands at about 340 px.
            float newPosition = perValue * (positionOffsetPixels + (position * screenWidth));
            pageSlider.setX(newPosition);
        }
    }

    /**
     * Shows (true) or hides the remove popup. type 0 asks to remove login from the friends, 1 from
     * the favorites; the confirm button then calls DoUnfriend or DoUnFavorite on that page.
     */
    public void triggerDelPop(boolean isClicked, int type, String login) {
        if (isClicked) {
            removeType = type;
            // login replaces the "@replace" marker in the chosen message; it is read only when
            // showing, so hiding passes "".
            if (type == 0)
                txtRemoveMsg.setText(getResources().getString(R.string.remove_friend_msg).replace("@replace", login));
            else
                txtRemoveMsg.setText(getResources().getString(R.string.remove_fav_msg).replace("@replace", login));

            // The listener makes the backdrop visible as the fade-in starts. It is cleared at the
            // end so it does not stay on the view's shared animator and fire on later animations.
            actionPopFriendWrap.animate().alpha(1f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    actionPopFriendWrap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    actionPopFriendWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
            // The panel slides up over 400 ms, longer than the 300 ms fade.
            friendPopWrapper.animate().translationY(0f).setDuration(400).start();
        } else {
            actionPopFriendWrap.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // GONE is set only once the fade-out ends, so the backdrop stays drawn while
                    // it fades.
                    actionPopFriendWrap.setVisibility(View.GONE);
                    actionPopFriendWrap.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
            friendPopWrapper.animate().translationY(Utils.dpToPx(getActivity(), 50)).setDuration(400).start();
        }
    }

    View.OnClickListener RemoveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the popup first; removeType is passed back unchanged, so the branch below
            // still sees the type chosen when the popup opened.
            triggerDelPop(false, removeType, "");
            if (removeType == 0) {
                // Finds page 0 by its pager tag; if that page has not been created, nothing is
                // removed.
                MyFriendsFragment myFriendsFragment = (MyFriendsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":" + 0);
                if (myFriendsFragment != null)
                    myFriendsFragment.DoUnfriend();
            } else {
                FavoritesFragment favoritesFragment = (FavoritesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.friendsPager + ":" + 2);
                if (favoritesFragment != null)
                    favoritesFragment.DoUnFavorite();
            }
        }
    };

    View.OnClickListener CancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing keeps removeType; the next open sets it again.
            triggerDelPop(false, removeType, "");
        }
    };
}
