/*
 * Shows eight exercise images on one pager page and reports the tapped one to a shared callback as
 * page number 1 plus an exercise name. onCreateView binds the images, makes this fragment their
 * click listener and draws all of them in the off state. A tap vibrates, turns every image off,
 * turns the tapped one on and passes the pair to the callback. onOtherExerciseSelected clears this
 * page's highlight when another page reports a selection. The callback is a static field set by
 * newInstance, so the most recent call decides which callback every instance uses.
 */
package com.belvirel.Fragment.FragmentsForViewPager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.Callback.ExerciseCallback;
import com.belvirel.Helper.UI.ExerciseBaseFragment;
import com.belvirel.R;

public class ExercisePageOneFragment extends ExerciseBaseFragment implements View.OnClickListener {
	/**
	 * Bound in onCreateView; resetImage and onClick read them, so neither may run before the view
	 * exists.
	 */
	ImageView img1, img2,img3,img4,img5,img6,img7,img8;

	/**
	 * Shared by every instance of this class; each newInstance call replaces it for all of them.
	 */
	private static ExerciseCallback exerciseCallback;


	/**
	 * Stores the callback statically rather than in the argument bundle, which stays empty.
	 */
	public static ExercisePageOneFragment newInstance(ExerciseCallback callback) {
		Log.d("ExercisePageOneFragment", "newInstance");
		ExercisePageOneFragment fragment = new ExercisePageOneFragment();
		exerciseCallback = callback;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ExercisePageOneFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle from newInstance holds no keys, so nothing is read here.
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view  = inflater.inflate(R.layout.page_exercise, container, false);
		img1 = (ImageView) view.findViewById(R.id.exercise_select_1);
		// Each image routes clicks to onClick, which tells them apart by view id.
		img1.setOnClickListener(this);
		img2 = (ImageView) view.findViewById(R.id.exercise_select_2);
		img2.setOnClickListener(this);
		img3 = (ImageView) view.findViewById(R.id.exercise_select_3);
		img3.setOnClickListener(this);
		img4 = (ImageView) view.findViewById(R.id.exercise_select_4);
		img4.setOnClickListener(this);
		img5 = (ImageView) view.findViewById(R.id.exercise_select_5);
		img5.setOnClickListener(this);
		img6 = (ImageView) view.findViewById(R.id.exercise_select_6);
		img6.setOnClickListener(this);
		img7 = (ImageView) view.findViewById(R.id.exercise_select_7);
		img7.setOnClickListener(this);
		img8 = (ImageView) view.findViewById(R.id.exercise_select_8);
		img8.setOnClickListener(this);
		resetImage();
		return view;
	}

	/**
	 * Puts all eight images into their off drawable so that, after a tap, at most one shows as on.
	 */
	private void resetImage() {
		img1.setBackgroundResource(R.drawable.soccer_off);
		img2.setBackgroundResource(R.drawable.basketball_off);
		img3.setBackgroundResource(R.drawable.badminton_off);
		img4.setBackgroundResource(R.drawable.tennis_off);
		img5.setBackgroundResource(R.drawable.baseball_off);
		img6.setBackgroundResource(R.drawable.footvolley_off);
		img7.setBackgroundResource(R.drawable.volleyball_off);
		img8.setBackgroundResource(R.drawable.golf_off);
	}

	public void onButtonPressed(Uri uri) {

	}

	@Override
	public void onClick(View v) {
		// A 40 ms vibration as tap feedback; getActivity needs the fragment to be attached.
		Vibrator vibrator=(Vibrator)  getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(40);
		// Stays empty if the id matches none of the eight cases, and the empty name is still sent
		// to the callback.
		String exerciseName = "";
		// Clearing first removes the highlight of any earlier tap before the new one is set.
		resetImage();
		switch (v.getId()){

			case R.id.exercise_select_1:
				img1.setBackgroundResource(R.drawable.soccer_on);
				exerciseName = "SOCCOR";
				break;
			case R.id.exercise_select_2:
				img2.setBackgroundResource(R.drawable.basketball_on);
				exerciseName = "BASKETBALL";
				break;
			case R.id.exercise_select_3:
				img3.setBackgroundResource(R.drawable.badminton_on);
				exerciseName = "BADMINTON";
				break;
			case R.id.exercise_select_4:
				img4.setBackgroundResource(R.drawable.tennis_on);
				exerciseName = "TENNIS";
				break;
			case R.id.exercise_select_5:
				img5.setBackgroundResource(R.drawable.baseball_on);
				exerciseName = "BASEBALL";
				break;
			case R.id.exercise_select_6:
				img6.setBackgroundResource(R.drawable.footvolley_on);
				exerciseName = "FOOT_VOLLY";
				break;
			case R.id.exercise_select_7:
				img7.setBackgroundResource(R.drawable.volleyball_on);
				exerciseName = "VOLLY";
				break;
			case R.id.exercise_select_8:
				img8.setBackgroundResource(R.drawable.golf_on);
				exerciseName = "GOLF";
				break;
		}
		try {
			// Page number 1 marks this page; any exception, including one from a null callback, is
			// logged to Crashlytics and logcat instead of ending the click.
			exerciseCallback.setExercise(1, exerciseName);
		}catch (Exception e){
			Crashlytics.logException(e);
			Log.e("SELECT EXCERCISE",e.getMessage(),e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(getClass().getCanonicalName(),"onAttach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(getClass().getCanonicalName(),"onPause");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(getClass().getCanonicalName(),"onDetach");
	}

	/**
	 * selected is the page number of the latest pick: 2 from the other page resets all eight
	 * images here, while 1 leaves this page's highlight in place.
	 */
	@Override
	public void onOtherExerciseSelected(int selected) {
		if (selected!=1){
			resetImage();
		}
	}
}
