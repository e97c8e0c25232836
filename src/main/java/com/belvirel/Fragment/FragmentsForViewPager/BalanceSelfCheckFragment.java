/*
 * Shows a self-check page for one side: for LEFT and RIGHT an animated GIF from the app assets
 * with five touchable body regions, and for NORM a gendered still image with no touch handling.
 * side, view, avartar and context are static, so every instance shares one copy, and the last
 * fragment to build its view owns them. onCreate stores the side from the arguments, onCreateView
 * sets view and context and calls initUI, and setUI reruns initUI with a new side. onDestroyView
 * clears the shared fields only if this instance still owns them. onTouch and showSelfCheck handle
 * presses with per-instance state.
 */
package com.belvirel.Fragment.FragmentsForViewPager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Dialogs.SelfCheckDialog;
import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.State.SelfCheckString;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;

import io.realm.Realm;

import pl.droidsonroids.gif.GifDrawable;

public class BalanceSelfCheckFragment extends Fragment implements View.OnClickListener,View.OnTouchListener {
    private static final String ARG_PARAM1 = "SIDE";

    /**
     * Side codes. LEFT and RIGHT are plain static fields, not constants, so initUI compares side
     * against whatever values they hold when it runs.
     */
    public static int LEFT = -1;
    public static final int NORM = 0;
    public static int RIGHT = 1;

    /**
     * Shared by all instances, so each onCreate with arguments overwrites it. Example: if
     * newInstance(-1) and then newInstance(1) both reach onCreate, side is 1 for whichever view
     * initUI builds next.
     */
    private static int side;

    /**
     * Non-null only between initUI and the owning instance's onDestroyView; setUI uses it as the
     * sign that a UI exists.
     */
    private static ImageView avartar;

    /**
     * Root of the owning instance's layout, read by the static initUI.
     */
    private static View view;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param side
     * @return A new instance of fragment BalanceSelfCheckFragment.
     */
    public static BalanceSelfCheckFragment newInstance(int side) {
        BalanceSelfCheckFragment fragment = new BalanceSelfCheckFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, side);
        fragment.setArguments(args);
        return fragment;
    }

    public BalanceSelfCheckFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            side = getArguments().getInt(ARG_PARAM1);
        }
    }

    /**
     * The instance that the static fields currently describe; initUI uses it for the activity, the
     * assets and the touch listener.
     */
    private static BalanceSelfCheckFragment context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_balance_self_check, container, false);
        Log.d("B_SIDE", side + "" );
        // context has to be set before initUI, which reads its activity and registers it as the
        // listener.
        context = this;
        initUI();
        return view;
    }

    /**
     * Needs view and context to be set already. The try block covers GIF loading, so a failed
     * asset read is reported and logged and skips the visibility switch after it, while the
     * listener setup below still runs.
     */
    private static void initUI() {
        avartar = (ImageView) view.findViewById(R.id.balance_check);
        ImageView balance_norm = (ImageView) view.findViewById(R.id.balance_norm);

        try {
            // A side other than LEFT, RIGHT or NORM loads no GIF but still shows avartar, hides
            // the still image and gets the region listeners.
            if (side == LEFT) {
                avartar.setImageDrawable(new GifDrawable( context.getActivity().getAssets(), "balance_l.gif"));
            } else if (side == RIGHT) {
                avartar.setImageDrawable(new GifDrawable( context.getActivity().getAssets(), "balance_r.gif"));
            }
            if (side == NORM) {
                Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(context.getActivity()));
                boolean isMale = true;


                // If isGender throws, the exception goes to Crashlytics and the log, and isMale
                // stays true, so the male image is shown.
                try {
                    isMale = UserDataUtil.isGender();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("ERR", e.getMessage(), e);
                }
                realm.close();

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = MetricConvertHelper.convertDpToPixel(-40.0F, context.getContext());
                // NORM hides the GIF view and shows the separate still image instead; the else
                // branch does the reverse.
                avartar.setVisibility(View.GONE);
                balance_norm.setVisibility(View.VISIBLE);

                if (isMale) {
                    balance_norm.setImageResource(R.drawable.avartar_male_bone);
                } else {
                    balance_norm.setImageResource(R.drawable.avartar_female_bone);
                }
            } else {
                avartar.setVisibility(View.VISIBLE);
                balance_norm.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("GIF ERROR", e.getMessage(), e);
        }

        // Only non-NORM sides register this fragment on the five regions; setting it again on a
        // rerun replaces the earlier listener.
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

    @Override
    public void onClick(View v) {

    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (context == this) {
            avartar = null;
            view = null;
            context = null;
        }
    }

    /**
     * The shared avartar decides whether a UI exists, and the new side and the rebuild apply to
     * whichever instance currently owns the static fields.
     */
    public static void setUI(Context context, int newSide) {
        if (avartar != null) {
            side = newSide;
            initUI();
        }
    }


    /**
     * Per-instance press state, unlike the static fields above: the id of the held region, or -1
     * when none.
     */
    private int onTouchs = -1;
    /**
     * True from a region's DOWN until its UP, or until CANCEL for the regions that reset it.
     */
    private boolean isOnTouch = false;

    /**
     * DOWN shows the region's label, UP hides it and opens the self-check dialog unless one is
     * running, and CANCEL hides it without a dialog. Every accepted event returns true, so the
     * view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        Log.d("onTouch", "id : " + v.getId()  +" event : " + event.getAction());
        // A second region is rejected while one is held. Example: after a pelvis DOWN, a head DOWN
        // finds isOnTouch true and onTouchs set to the pelvis id, so it returns false and the head
        // label stays hidden.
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
                    // descendants.
                    v.findViewById(R.id.balance_check_text_head).setVisibility(View.VISIBLE);
                    isOnTouch = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.e("BalanceCheck", "balance_check_head, UP");
                    v.findViewById(R.id.balance_check_text_head).setVisibility(View.GONE);

                    // No new dialog is created while SelfCheckDialog reports that one is already
                    // running.
                    if(!SelfCheckDialog.isAlreadyRun()){
                        showSelfCheck(SelfCheckString.Part.HEAD);
                    }
                    onTouchs = -1;
                    isOnTouch = false;
                }
                // This cancel branch resets only onTouchs; with onTouchs at -1, the guard above
                // lets the next event through even though isOnTouch may still be true.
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

    /**
     * Holds the most recently shown dialog; each release that passes the isAlreadyRun check
     * replaces it.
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
}
