/*
 * Shows today's left and right impulse and classifies the rider's balance from their difference.
 * onCreateView binds every view field, installs a ViewPager adapter, then calls setData. setData
 * reads today's ImpulseData row from Realm, picks one of three states (right-heavy, left-heavy or
 * balanced), and rebuilds the two-page pager with a self-check fragment and an avatar fragment. It
 * also sets the texts and, two seconds later, scrolls the pager to the avatar page. The isBalanced
 * flag chosen there decides whether tapping the summary text opens the extended text.
 */
package com.belvirel.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Fragment.FragmentsForViewPager.BalanceAvartarFragment;
import com.belvirel.Fragment.FragmentsForViewPager.BalanceSelfCheckFragment;
import com.belvirel.Helper.Calculator.Calculator;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BaseFragment;
import com.belvirel.R;
import com.viewpagerindicator.CirclePageIndicator;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * { Screen for current balance status.
 * It compares today's left and right impulse and shows whether the
 * balance is good or leans to the left or right side.
 *
 * <p/>
 * <br><br>
 *
 * }
 *
 * @see BaseFragment
 * */
public class CurrentBalanceFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * View String for balance = left - right impulse
     */
    private TextView balance;
    /**
     * Page dots bound to viewPager; setData rebinds them each time it rebuilds the pages.
     */
    private CirclePageIndicator circlePageIndicator;
    private LinearLayout extendText;
    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Pages of the pager; both adapters read this field on every call, so replacing the list
     * changes what they return.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Balance help module
     */
    private RelativeLayout help_page;
    /**
     * View String for left impulse
     */
    private TextView left;
    /**
     * Created in onCreate and used by setData to delay the pager update by 2000 ms.
     */
    private Handler mHandler;
    /**
     * Balance status left impulse
     */
    private float mLeftImpulse;
    /**
     * Balance status right impulse
     */
    private float mRightImpulse;
    /**
     * View String for mTextTouchAvatar
     */
    private TextView mTextTouchAvatar;
    /**
     * View String for right impulse
     */
    private TextView right;
    private TextView score;
    private TextView text1;
    private TextView text2;
    private LinearLayout text_cont;
    private ViewPager viewPager;

    /**
     * Set by setData: true only in the balanced branch, and checked by onClick before swapping
     * text_cont and extendText.
     */
    private boolean isBalanced = true;
    /**
     * Incremented on each setData call and folded into adapter item ids so every rebuild gets
     * fresh ids.
     */
    private int mPagerGeneration;

    public static CurrentBalanceFragment newInstance() {
        CurrentBalanceFragment fragment = new CurrentBalanceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CurrentBalanceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("create", "CurrentBalanceFragment onCreate");
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balance, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_Balance));
        Log.d("create", "CurrentBalanceFragment onCreateView");
        mTextTouchAvatar = (TextView) view.findViewById(R.id.tv_touch_avatar);
         text1 = (TextView) view.findViewById(R.id.balance_text1);
         text2 = (TextView) view.findViewById(R.id.balance_text2);
        left = (TextView) view.findViewById(R.id.left);
        right = (TextView) view.findViewById(R.id.right);
        balance = (TextView) view.findViewById(R.id.balance);
        score = (TextView) view.findViewById(R.id.balance_score);

        // setData, called below, replaces this numeric text with a left, right or regular label in
        // each of its branches.
        double sc = Calculator.calcBalanceScore(getActivity());
        score.setText(Double.toString(sc));

        viewPager = (ViewPager) view.findViewById(R.id.balance_viewpager);
        viewPager.addOnPageChangeListener(this);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.balance_indicator);
        circlePageIndicator.setFillColor(getResources().getColor(R.color.colorAccent));

        fragments = new ArrayList<>();
        // Starts with an empty list; getItem and getCount read the fragments field at call time
        // rather than a captured copy.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);

        help_page = (RelativeLayout) view.findViewById(R.id.balance_help_page);
        // Giving the overlay a click listener makes it clickable, so taps on it stop there instead
        // of reaching views underneath.
        help_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //open help module
        view.findViewById(R.id.balance_help_page_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help_page.setVisibility(View.VISIBLE);
                Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left_slide_in);
                help_page.startAnimation(slideIn);
            }
        });
        //close help module
        view.findViewById(R.id.balance_help_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help_page.setVisibility(View.GONE);
                Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.disapear_to_right);
                help_page.startAnimation(slideOut);
            }
        });

        extendText = (LinearLayout)view.findViewById(R.id.extendText);
        text_cont = (LinearLayout) view.findViewById(R.id.text_cont);
        extendText.setOnClickListener(this);
        text_cont.setOnClickListener(this);

        // setData writes to text1, text2, score, left, right, balance and the pager, so it must
        // run after all of them are bound above.
        setData();
        setConnUi(StateHelper.isCommReady());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records in BalanceFragment's static flag that this fragment's view now exists.
        BalanceFragment.mIsCBFragmentCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // When unbalanced, isBalanced is false and both cases leave the views unchanged, so the
        // extended text cannot be opened.
        switch (v.getId()){
            case R.id.text_cont:
                if(isBalanced) {
                    extendText.setVisibility(View.VISIBLE);
                    text_cont.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.extendText:
                if(isBalanced) {
                    extendText.setVisibility(View.GONE);
                    text_cont.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("PageSelected", "position:" + position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Set data UI
     */
    public void setData() {
        Log.d("BALANCE", mLeftImpulse + " : " + mRightImpulse);

        // The instance is closed before the pager work, so the two shock values are copied into
        // float fields first; Realm objects cannot be read after their instance closes.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        // Matches the exact millisecond value of BalanceFragment.mDateToday; with no such row both
        // impulses become 0, the difference is 0 and the balanced branch runs.
        ImpulseData impulseData = realm.where(ImpulseData.class).equalTo("timestamp", BalanceFragment.mDateToday.getTime()).findFirst();

        if (impulseData == null) {
            mLeftImpulse = 0;
            mRightImpulse = 0;
        } else {
            mLeftImpulse = impulseData.getShock_l();
            mRightImpulse = impulseData.getShock_r();
        }
        realm.close();

        // The adapter captures this local copy, so later increments of mPagerGeneration do not
        // change ids it already hands out.
        final int generation = ++mPagerGeneration;
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // FragmentPagerAdapter names its cached child fragments by item id, so new ids
                // stop it reusing pages from an earlier build. Example: generation 2, position 1
                // gives (2 << 32) | 1 = 8589934593.
                return ((long) generation << 32) | position;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        //Decide Balance wedge direction and sentence for each case.
        //If balance = left - right impulse is in -2 and +2 , it means Good balance.
        float impulses = mLeftImpulse - mRightImpulse;

        Log.d("IMPULSE", mLeftImpulse + " : " + mRightImpulse);
        // A new list is built instead of clearing the old one, and both the new adapter and the
        // still-attached one read this field.
        fragments = null;
        fragments = new ArrayList<>();
        // Example: left 3.0, right 5.5 gives impulses -2.5, and -(-2.5) = 2.5 >= 2, so this
        // right-heavy branch runs with side value 1.
        if (-impulses >= 2) { // right impulse exceeds left by 2 or more
            Log.d("B_SIDE", "오른쪽 불균형");
            isBalanced = false;

            viewPager.setVisibility(View.VISIBLE);
            fragments.add(BalanceSelfCheckFragment.newInstance(1));
            fragments.add(BalanceAvartarFragment.newInstance(1));
            mTextTouchAvatar.setVisibility(View.VISIBLE);
            text1.setText(getString(R.string.balance_line_1));
            text2.setText(R.string.balance_line_2_longer_right);

            score.setText(R.string.balabce_right);

            circlePageIndicator.setViewPager(viewPager);
            circlePageIndicator.setVisibility(View.VISIBLE);

            BalanceAvartarFragment.setUI((BalanceAvartarFragment) fragments.get(1), 1);
            BalanceSelfCheckFragment.setUI(getActivity(), BalanceSelfCheckFragment.RIGHT);
        } else if (impulses >= 2) {
            Log.d("B_SIDE", "왼쪽 불균형");
            isBalanced = false;

            viewPager.setVisibility(View.VISIBLE);
            fragments.add(BalanceSelfCheckFragment.newInstance(-1));
            fragments.add(BalanceAvartarFragment.newInstance(-1));
            mTextTouchAvatar.setVisibility(View.VISIBLE);
            text1.setText(getString(R.string.balance_line_1));
            text2.setText(R.string.balance_line_2_longer_left);

            score.setText(R.string.balabce_left);

            circlePageIndicator.setViewPager(viewPager);
            circlePageIndicator.setVisibility(View.VISIBLE);

            BalanceAvartarFragment.setUI((BalanceAvartarFragment) fragments.get(1), -1);
            BalanceSelfCheckFragment.setUI(getActivity(), BalanceSelfCheckFragment.LEFT);
        } else {    // -2 < impulses < 2, good balance
            Log.d("B_SIDE", "정상");
            isBalanced = true;

            viewPager.setVisibility(View.VISIBLE);
            fragments.add(BalanceSelfCheckFragment.newInstance(0));
            fragments.add(BalanceAvartarFragment.newInstance(0));
            mTextTouchAvatar.setVisibility(View.GONE);
            text1.setText(getString(R.string.balance_line_1_regular));
            text2.setText(R.string.balance_line_2_regular);

            score.setText(R.string.balabce_regular);

            circlePageIndicator.setViewPager(viewPager);
            circlePageIndicator.setVisibility(View.VISIBLE);

            BalanceAvartarFragment.setUI((BalanceAvartarFragment) fragments.get(1), 0);
            BalanceSelfCheckFragment.setUI(getActivity(), 0);
        }
        // Set only after the branch above has filled fragments, so the pager counts two pages.
        viewPager.setAdapter(fragmentPagerAdapter);
        // After 2000 ms the adapter is notified and the pager animates to index 1, which holds the
        // avatar fragment in every branch. Any exception is logged to Crashlytics and Logcat
        // instead of being thrown.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                viewPager.invalidate();
                        fragmentPagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(1, true);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("viewpager", e.getMessage(), e);
                }
            }
        }, 2000);


        // Float.toString shows the raw values, for example 3.0, 5.5 and -2.5 for the right-heavy
        // example above.
        left.setText(Float.toString(mLeftImpulse));
        right.setText(Float.toString(mRightImpulse));
        balance.setText(Float.toString(impulses));

    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the help overlay was visible and has just been hidden with the
        // slide-out animation; otherwise it returns false and leaves the back press alone.
        if (help_page.getVisibility() == View.VISIBLE) {
            help_page.setVisibility(View.GONE);
            Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.disapear_to_right);
            help_page.startAnimation(slideOut);
            return true;
        }
        return false;
    }

    /**
     * Sets the "touch your avatar" hint text and its color.
     * The connection state is not used.
     */
    public void setConnUi(boolean state) {
        // Sets a fixed hint text in solid black.
        mTextTouchAvatar.setText(R.string.touch_your_avatar);
        mTextTouchAvatar.setTextColor(Color.parseColor("#000000"));
    }

}
