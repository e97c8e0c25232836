package com.belvirel.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.UI.DropdownSpinner;
import com.belvirel.R;

import java.util.ArrayList;

/**
 * { This class launches a UI where the user chooses the bicycle's front chain ring,
 * rear sprocket and rear wheel size, and saves the choices to preferences.
 * <p/>
 * <ul>
 * <li>{@link #mListener mListener} - listener for activity handling.</li>
 * <li>{@link #wheel wheel} - ArrayList for Wheel Size that caltulate in getWheelSizeArray. </li>
 * <li>{@link #chain_ring chain_ring} - Front Chain Ring Size Array.</li>
 * <li>{@link #sprocket sprocket} - Rear Sprocket Size Array.</li>
 * </ul>
 * <br>
 * <p/>
 * <br><br>
 *
 * }
 *
 * @see BTBaseFragment
 */
public class BicycleSettingFragment extends BTBaseFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * listener for activity handling.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * ArrayList for Wheel Size that caltulate in getWheelSizeArray.
     */
    private ArrayList<String> wheel;
    /**
     * Front Chain Ring Size Array.
     */
    private ArrayList<String> chain_ring = new ArrayList<>();
    /**
     * Rear Sprocket Size Array.
     */
    private ArrayList<String> sprocket = new ArrayList<>();

    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }

    public static BicycleSettingFragment newInstance() {
        BicycleSettingFragment fragment = new BicycleSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BicycleSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.setTitle(getString(R.string.title_fragment_BicycleSetting));

        //define animation that show and hide the pop-up
        final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);


        final View view = inflater.inflate(R.layout.fragment_bicycle_setting, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                view.findViewById(R.id.bicycle_front_chain_help).setVisibility(View.GONE);
                view.findViewById(R.id.bicycle_wheel_size_help).setVisibility(View.GONE);
            }
        });


        // set pop-up click event
        view.findViewById(R.id.bicycle_help_rear_wheel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                view.findViewById(R.id.bicycle_wheel_size_help).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bicycle_front_chain_help).setVisibility(View.GONE);
                view.findViewById(R.id.bicycle_wheel_size_help).startAnimation(fadeIn);
            }
        });
        // close button
        view.findViewById(R.id.bicycle_wheel_size_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                view.findViewById(R.id.bicycle_wheel_size_help).setVisibility(View.GONE);
                view.findViewById(R.id.bicycle_wheel_size_help).startAnimation(fadeOut);
            }
        });
        // pop-up for sprocket size
        view.findViewById(R.id.bicycle_help_sprocket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                view.findViewById(R.id.bicycle_front_chain_help).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bicycle_wheel_size_help).setVisibility(View.GONE);
                view.findViewById(R.id.bicycle_front_chain_help).startAnimation(fadeIn);
            }
        });
        // close button
        view.findViewById(R.id.bicycle_front_chain_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                view.findViewById(R.id.bicycle_front_chain_help).setVisibility(View.GONE);
                view.findViewById(R.id.bicycle_front_chain_help).startAnimation(fadeOut);
            }
        });

        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        // Setting Spinner for front
        int i;
        // Chain ring choices run 34T to 53T, 20 entries; saveData rebuilds the tooth count as
        // position + 34, so changing this start value means changing that offset too.
        for (i = 34; i <= 53; i++) {
            chain_ring.add(i+"T");
        }

        // Copies the list into an array because the spinner's setItems takes a String array.
        String[] chain_ringArr = new String[chain_ring.size()];
        for (i = 0; i<chain_ring.size(); i++) {
            chain_ringArr[i] = chain_ring.get(i);
        }

        DropdownSpinner chainRingSpinner = (DropdownSpinner) view.findViewById(R.id.bicycle_front_chain);
        chainRingSpinner.setPopupWidth(MetricConvertHelper.convertDpToPixel(125, getContext()));
        chainRingSpinner.setOnItemSelectedListener(this);
        chainRingSpinner.setOnItemClickListener(this);
        chainRingSpinner.setItems(chain_ringArr);
        // The saved index is restored, and a first run defaults to index 5, which is 39T.
        chainRingSpinner.setSelectedPosition(pref.getInt(getString(R.string.pref_bike_chain_position), 5));
        chainRingSpinner.setVisibleItemNo(5);
        chainRingSpinner.setTextSize(16);

        // Setting Spinner for sprocket
        for (i = 11; i <= 34; i++) {
            sprocket.add(i+"T");
        }

        String[] sprocketArr = new String[sprocket.size()];
        for (i = 0; i<sprocket.size(); i++) {
            sprocketArr[i] = sprocket.get(i);
        }

        DropdownSpinner sprocketSpiner = (DropdownSpinner) view.findViewById(R.id.bicycle_sprocket);
        sprocketSpiner.setPopupWidth(MetricConvertHelper.convertDpToPixel(125, getContext()));
        sprocketSpiner.setOnItemSelectedListener(this);
        sprocketSpiner.setOnItemClickListener(this);
        sprocketSpiner.setItems(sprocketArr);
        // The default index 8 stands for 19T, since 11 + 8 = 19.
        sprocketSpiner.setSelectedPosition(pref.getInt(getString(R.string.pref_bike_sprocket_position), 8));
        sprocketSpiner.setVisibleItemNo(5);
        sprocketSpiner.setTextSize(16);

        // Setting Spinner for Rear Wheel size
        wheel = makeWheelSize();
        DropdownSpinner wheelSpiner = (DropdownSpinner) view.findViewById(R.id.bicycle_wheel_size);
        wheelSpiner.setPopupWidth(MetricConvertHelper.convertDpToPixel(270, getContext()));
        wheelSpiner.setOnItemSelectedListener(this);
        wheelSpiner.setOnItemClickListener(this);
        wheelSpiner.setItems(getWheelSizeArray());
        // The default index 5 is the 26 inch entry; that index also selects 26 in saveData's
        // switch.
        wheelSpiner.setSelectedPosition(pref.getInt(getString(R.string.pref_bike_wheel_position), 5));
        wheelSpiner.setVisibleItemNo(5);
        wheelSpiner.setTextSize(16);

        return view;
    }

    /**
     * create list of Wheel Size.
     *
     * <ul>
     * <li><strong>ArrayList</strong>list of wheel size data
     * </li>
     * </ul>
     *
     * @return list of wheel size data
     */
    private ArrayList<String> makeWheelSize() {
        // The order of these labels is tied to saveData's position switch (0 is 16 inch, up to 6
        // for 28 inch); adding, removing or reordering entries means changing that switch to
        // match.
        ArrayList<String> ret = new ArrayList<String>();
        ret.add("305~349mm, 16inch, 400mm");
        ret.add("355~390mm, 18inch, 450mm");
        ret.add("400~451mm, 20inch, 500mm");
        ret.add("484~501mm, 22inch, 550mm");
        ret.add("507~541mm, 24inch, 600mm");
        ret.add("559~584mm, 26inch, 650mm");
        ret.add("622~642mm, 28inch, 700~770mm");
        return ret;
    }

    /**
     * return list of Wheel Size.
     *
     * <ul>
     * <li><strong>Success</strong>list of wheel size data
     * </li>
     * </ul>
     *
     * @return list of wheel size data
     */
    private String[] getWheelSizeArray() {
        // Replaces the wheel field with a new list each call, so the array always holds the full
        // seven labels.
        wheel = makeWheelSize();
        String[] ret = new String[wheel.size()];

        for (int i=0; i<wheel.size(); i++) {
            ret[i] = wheel.get(i);
        }
        return ret;
    }

    /**
     * Save selected side chain ring size and rear sprocket size
     *
     * <ul>
     * <li><strong>[Case 1]</strong> Save bicycle_wheel_size
     * </li>
     * <li><strong>[Case 2]</strong>Save bicycle_front_chain
     * </li>
     * <li><strong>[Case 3]</strong>Save bicycle_sprocket
     * </li>
     * </ul>
     *
     *
     * @param parent is parent view
     * @param view is selected view
     * @param position is saving position
     * @param id is resource id
     *
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("SAVE : onItemSelected", "P: "+position+" V: "+parent.getId() +" "+ view.getId()+" "+id);
        // The id passed here is cast to an int and used as a spinner's view id in saveData's
        // switch, so the save works only when the spinner reports its own view id as the item id.
        saveData((int)id, position);
    }

    /**
     * Save selected side chain ring size and rear sprocket size
     *
     * <ul>
     * <li><strong>[Case 1]</strong> save selected position
     * </li>
     *  </ul>
     *
     * @param parent is parent view
     * @param view is selected view
     * @param position is saving position
     * @param id is resource id
     *
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("SAVE : onItemClick", "P: "+position+" V: "+parent.getId() +" "+ view.getId()+" "+id);
        // Both selecting and clicking an item save, so one choice may be written twice; the writes
        // are the same, so the repeat does no harm.
        saveData((int)id, position);
    }

    /**
     * Save selected side chain ring size and rear sprocket size
     *
     * <ul>
     * <li><strong>[Case 1]</strong> Save bicycle_wheel_size
     * </li>
     * <li><strong>[Case 2]</strong>Save bicycle_front_chain
     * </li>
     * <li><strong>[Case 3]</strong>Save bicycle_sprocket
     * </li>
     * </ul>
     *
     * @param id is resource id
     * @param position is saving position
     *
     */
    private void saveData(int id, int position) {
        // Uses the same preference file that onCreateView reads the saved positions from.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).edit();
        int chain, sprocket;
        // Starts at 0, so a wheel position outside 0..6 saves a wheel size of 0 along with that
        // position.
        double wheel = 0;

        switch (id) {
            case R.id.bicycle_wheel_size:
                Log.d("SAVE", "bicycle_wheel_size");
                switch (position) {
                    case 0:
                        wheel = MetricConvertHelper.calcInchToCm(16);
                        break;
                    case 1:
                        wheel = MetricConvertHelper.calcInchToCm(18);
                        break;
                    case 2:
                        wheel = MetricConvertHelper.calcInchToCm(20);
                        break;
                    case 3:
                        wheel = MetricConvertHelper.calcInchToCm(22);
                        break;
                    case 4:
                        wheel = MetricConvertHelper.calcInchToCm(24);
                        break;
                    case 5:
                        wheel = MetricConvertHelper.calcInchToCm(26);
                        break;
                    case 6:
                        wheel = MetricConvertHelper.calcInchToCm(28);
                        break;
                    default:
                        break;
                }
                // The position is stored for restoring the spinner, and the converted size is
                // stored as a float for other readers.
                editor.putInt(getString(R.string.pref_bike_wheel_position), position);
                editor.putFloat(getString(R.string.pref_bike_wheel), (float) wheel);
                break;
            case R.id.bicycle_front_chain:
                Log.d("SAVE", "bicycle_front_chain");
                // Gives the tooth count from the index; for example, position 5 becomes 39.
                chain = position+34;
                editor.putInt(getString(R.string.pref_bike_chain_position), position);
                editor.putInt(getString(R.string.pref_bike_chain), chain);
                break;
            case R.id.bicycle_sprocket:
                Log.d("SAVE", "bicycle_sprocket");
                // Gives the tooth count from the index; for example, position 8 becomes 19.
                sprocket = position + 11;
                editor.putInt(getString(R.string.pref_bike_sprocket_position), position);
                editor.putInt(getString(R.string.pref_bike_sprocket), sprocket);
                break;
            // An unknown id writes nothing, but the empty commit below still runs.
            default:
                break;
        }
        // update preference for bicycle parts
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Forwards an interaction event to the listener, if one is set.
     *
     * <ul>
     * <li><strong>Success</strong>execute interaction event as Uri
     * </li>
     * </ul>
     *
     * @param uri is interaction event
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mListener is never set in onAttach, so onButtonPressed forwards nothing unless something
        // else sets it.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Execute the event represented by the Uri.
         * <p/>
         * <ul>
         * <li><strong>Success</strong>execute each evet according to Uri.
         * </li>
         * </ul>
         *
         * @param uri Uri that represent events.
         */
        void onFragmentInteraction(Uri uri);
    }
}
