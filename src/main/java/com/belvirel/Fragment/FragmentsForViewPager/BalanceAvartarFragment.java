/*
 * Shows a body picture inside a fragment and, for the left and right sides, turns five body
 * regions into press-and-release targets. newInstance stores the side in the arguments Bundle, and
 * onCreate reads it back. onCreateView inflates the layout and calls initUI, which picks the
 * picture from the user's gender and the side, then registers this fragment as the regions' touch
 * listener. onTouch follows one region at a time through the onTouchs and isOnTouch fields and
 * opens a SelfCheckDialog for that region when it is released. setUI lets a caller switch the side
 * later and rerun initUI on the view that was already built.
 */
package com.belvirel.Fragment.FragmentsForViewPager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Dialogs.SelfCheckDialog;
import com.belvirel.Helper.State.SelfCheckString;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;

import io.realm.Realm;

public class BalanceAvartarFragment extends Fragment  implements View.OnTouchListener,View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the side and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "SIDE";
    /**
     * Side codes for newInstance and setUI. initUI only tests for NORM, so LEFT, RIGHT and any
     * other nonzero value take the same path there.
     */
    public static final int NORM = 0;
    public static final int LEFT = -1;
    public static final int RIGHT = 1;

    /**
     * This field belongs to one instance, as do avartar and view. onCreate sets side, and
     * onCreateView sets view.
     */
    private int side;

    /**
     * Set by initUI from the inflated layout; setUI treats a non-null value as proof that the UI
     * has been built.
     */
    private ImageView avartar;

    /**
     * Root of the inflated layout, assigned in onCreateView and read by the static initUI through
     * the instance.
     */
    private View view;

    /**
     *
     * @param side : 0 NORM, -1 LEFT, 1 RIGHT
     * @return a new instance of this fragment
     */
    public static BalanceAvartarFragment newInstance(int side) {
        BalanceAvartarFragment fragment = new BalanceAvartarFragment();
        // The side travels in the arguments Bundle rather than in a constructor parameter, so a
        // fragment that the framework recreates through the empty constructor still finds it in
        // onCreate.
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, side);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Kept public and argument-free because the framework instantiates fragments through it; use
     * newInstance to set the side.
     */
    public BalanceAvartarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, side keeps its default value NORM.
        if (getArguments() != null) {
            side = getArguments().getInt(ARG_PARAM1);
        }
    }


    private static Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_balance_avartar, container, false);

        Log.d("B_SIDE", side + "" );

        // initUI reads this fragment's view, so view must be assigned before this call.
        initUI(this);
        return view;
    }

    /**
     * Static, so it reaches fragment state only through the passed instance. It must run after
     * context.view is set, and it may run again from setUI; each run looks up the views afresh and
     * resets the picture.
     */
    private static void initUI(BalanceAvartarFragment context) {
        // A Realm instance is opened from the activity's configuration and closed right after the
        // gender lookup, before any view work.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(context.getActivity()));
        boolean isMale = true;

        // If isGender throws, the exception goes to Crashlytics and the log, and isMale keeps its
        // default of true, so the male images are used.
        try {
            isMale = UserDataUtil.isGender();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("ERR", e.getMessage(), e);
        }

        realm.close();
        View view = context.view;
        int side = context.side;
        context.avartar = (ImageView) view.findViewById(R.id.balance_avaratar);
        ImageView avartar = context.avartar;
        // The plain gendered picture is set first. For NORM it is replaced at once by the norm
        // variant below, so it stays on screen only for the other sides.
        if (isMale) {
            avartar.setImageResource(R.drawable.avartar_male);
        } else {
            avartar.setImageResource(R.drawable.avartar_female);
        }

        if (side == NORM) {
            if (isMale) {
                avartar.setImageResource(R.drawable.avartar_male_norm);
            } else {
                avartar.setImageResource(R.drawable.avartar_female_norm);
            }
        }

        // Only non-NORM sides get this fragment as touch listener on the five regions; a rerun
        // through setUI sets the same listener again, which replaces the earlier one rather than
        // adding a second.
        if (side != NORM) {

            View balance_check_head = view.findViewById(R.id.balance_check_head);
            View balance_check_waist = view.findViewById(R.id.balance_check_waist);
            View balance_check_pelvis = view.findViewById(R.id.balance_check_pelvis);
            View balance_check_upper_calf = view.findViewById(R.id.balance_check_upper_calf);
            View balance_check_bottom_calf = view.findViewById(R.id.balance_check_bottom_calf);

            /*
             * BALANCE_CHECK
             */
            balance_check_head.setOnTouchListener(context);
            balance_check_waist.setOnTouchListener(context);
            balance_check_pelvis.setOnTouchListener(context);
            balance_check_upper_calf.setOnTouchListener(context);
            balance_check_bottom_calf.setOnTouchListener(context);
        }
    }


    public void onButtonPressed(Uri uri) {
    }

    /**
     * Id of the region being pressed, or -1 when none; together with isOnTouch it makes the
     * regions act as one-at-a-time buttons.
     */
    private int onTouchs = -1;
    /**
     * True from a region's ACTION_DOWN until its ACTION_UP, or until ACTION_CANCEL for the regions
     * that reset it.
     */
    private boolean isOnTouch = false;
    /**
     * DOWN shows the region's label, UP hides it and opens the self-check dialog unless one is
     * already running, and CANCEL hides it without a dialog. Every event that is not rejected
     * returns true, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        Log.d("onTouch", "id : " + v.getId()  +" event : " + event.getAction());
        // While one region is held, events from another region are rejected with false. Example:
        // head DOWN sets onTouchs to the head id and isOnTouch to true; a waist DOWN then finds
        // isOnTouch true and onTouchs neither the waist id nor -1, so it returns false and the
        // waist label stays hidden.
        if (isOnTouch && onTouchs != v.getId() && onTouchs != -1) {
            return result;
        } else {
            // Otherwise the touched region becomes the tracked one, whatever the action is.
            onTouchs = v.getId();
        }
        switch (v.getId()) {
            case R.id.balance_check_head:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.e("BalanceCheck", "balance_check_head, DOWN");
                    // The label is looked up under v, so it must be v itself or one of its
                    // descendants for this call to find it.
                    v.findViewById(R.id.balance_check_text_head).setVisibility(View.VISIBLE);
                    isOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("BalanceCheck", "balance_check_head, UP");
                    v.findViewById(R.id.balance_check_text_head).setVisibility(View.GONE);

                    // No new dialog is created while SelfCheckDialog reports that one is already
                    // running; the label is hidden and the state is reset either way.
                    if(!SelfCheckDialog.isAlreadyRun()){
                        showSelfCheck(SelfCheckString.Part.HEAD);
                    }
                    onTouchs = -1;
                    isOnTouch = false;
                }
                // On cancel this branch resets only onTouchs and leaves isOnTouch as it was; with
                // onTouchs at -1, the guard above still lets the next event from any region
                // through.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("BalanceCheck", "balance_check_head, " + event.getAction());
                    v.findViewById(R.id.balance_check_text_head).setVisibility(View.GONE);
                    onTouchs = -1;
                }
                result = true;

                break;
            case R.id.balance_check_waist:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.e("BalanceCheck", "balance_check_waist, DOWN");
                    v.findViewById(R.id.balance_check_text_waist).setVisibility(View.VISIBLE);
                    isOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("BalanceCheck", "balance_check_waist, UP");
                    v.findViewById(R.id.balance_check_text_waist).setVisibility(View.GONE);

                    if(!SelfCheckDialog.isAlreadyRun()){
                        showSelfCheck(SelfCheckString.Part.WEIST);
                    }
                    onTouchs = -1;
                    isOnTouch = false;
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("BalanceCheck", "balance_check_text_waist, " + event.getAction());
                    v.findViewById(R.id.balance_check_text_waist).setVisibility(View.GONE);
                    onTouchs = -1;
                    isOnTouch = false;
                }
                result = true;
                break;
            case R.id.balance_check_pelvis:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.e("BalanceCheck", "balance_check_pelvis, DOWN");
                    v.findViewById(R.id.balance_check_text_pelvis).setVisibility(View.VISIBLE);
                    isOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("BalanceCheck", "balance_check_pelvis, UP");
                    v.findViewById(R.id.balance_check_text_pelvis).setVisibility(View.GONE);

                    if(!SelfCheckDialog.isAlreadyRun()){
                        showSelfCheck(SelfCheckString.Part.PELVIS);
                    }
                    onTouchs = -1;
                    isOnTouch = false;
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("BalanceCheck", "balance_check_pelvis, " + event.getAction());
                    v.findViewById(R.id.balance_check_text_pelvis).setVisibility(View.GONE);
                    onTouchs = -1;
                    isOnTouch = false;
                }
                result = true;
                break;
            case R.id.balance_check_upper_calf:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.e("BalanceCheck", "balance_check_upper_calf, DOWN");
                    v.findViewById(R.id.balance_check_text_upper_calf).setVisibility(View.VISIBLE);
                    isOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("BalanceCheck", "balance_check_upper_calf, UP");
                    v.findViewById(R.id.balance_check_text_upper_calf).setVisibility(View.GONE);

                    if(!SelfCheckDialog.isAlreadyRun()){
                        showSelfCheck(SelfCheckString.Part.UPPER_CALF);
                    }
                    onTouchs = -1;
                    isOnTouch = false;
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("BalanceCheck", "balance_check_text_upper_calf, " + event.getAction());
                    v.findViewById(R.id.balance_check_text_upper_calf).setVisibility(View.GONE);
                    onTouchs = -1;
                    isOnTouch = false;
                }
                result = true;
                break;
            case R.id.balance_check_bottom_calf:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.findViewById(R.id.balance_check_text_bottom_calf).setVisibility(View.VISIBLE);
                    Log.e("BalanceCheck", "balance_check_bottom_calf, DOWN");
                    isOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("BalanceCheck", "balance_check_bottom_calf, UP");
                    v.findViewById(R.id.balance_check_text_bottom_calf).setVisibility(View.GONE);
                    if(!SelfCheckDialog.isAlreadyRun()){
                        showSelfCheck(SelfCheckString.Part.BOTTOM_CALF);
                    }
                    onTouchs = -1;
                    isOnTouch = false;
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.e("BalanceCheck", "balance_check_bottom_calf, " + event.getAction());
                    v.findViewById(R.id.balance_check_text_bottom_calf).setVisibility(View.GONE);
                    onTouchs = -1;
                    isOnTouch = false;
                }
                result = true;
                break;
            // Ids other than the five regions are accepted with no change apart from onTouchs,
            // which was set above.
            default:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the most recently shown dialog; each release that passes the isAlreadyRun check
     * replaces it with a new one.
     */
    private SelfCheckDialog selfCheckDialog;
    /**
     * Builds the dialog on the hosting activity with the contents for the given body part and
     * shows it at once.
     */
    private void showSelfCheck(SelfCheckString.Part where) {
        selfCheckDialog = new SelfCheckDialog(getActivity()).setContents(where);
        selfCheckDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing until the given instance has built its UI, because avartar stays null before
     * then. After that it changes that instance's side and rebuilds the UI from its view.
     */
    public static void setUI(BalanceAvartarFragment context, int newSide) {
        if (context.avartar != null) {
            context.side = newSide;
            initUI(context);
        }
    }
}
