/*
 * Second pager page of eight exercise images, with the same flow as the first page but other
 * drawables and names, and page number 2. onCreateView binds the images to the shared
 * page_exercise layout, routes their clicks here and shows them all off. A tap vibrates, clears
 * every highlight, lights the tapped image and sends 2 with its name to the callback. When another
 * page reports a pick, onOtherExerciseSelected clears this page. newInstance writes the callback
 * into a static field, so later calls replace it for every instance.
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

public class ExercisePageTwoFragment extends ExerciseBaseFragment implements View.OnClickListener {

	/**
	 * Assigned in onCreateView; resetImage and onClick depend on them having been bound first.
	 */
	ImageView img1, img2,img3,img4,img5,img6,img7,img8;

	/**
	 * Static, so every instance uses whatever callback the latest newInstance call stored.
	 */
	private static ExerciseCallback exerciseCallback;


	/**
	 * The callback goes into the static field; the argument bundle is left empty.
	 */
	public static ExercisePageTwoFragment newInstance(ExerciseCallback callback) {
		Log.d("ExercisePageTwoFragment", "newInstance");
		ExercisePageTwoFragment fragment = new ExercisePageTwoFragment();
		exerciseCallback = callback;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ExercisePageTwoFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No keys are ever put into the arguments, so this block reads nothing.
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view  = inflater.inflate(R.layout.page_exercise, container, false);
		img1 = (ImageView) view.findViewById(R.id.exercise_select_1);
		// All eight images send clicks to onClick, which dispatches on the view id.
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
	 * Resets every image to its off drawable so a following highlight leaves only one lit.
	 */
	private void resetImage() {
		img1.setBackgroundResource(R.drawable.climbing_off);
		img2.setBackgroundResource(R.drawable.weight_off);
		img3.setBackgroundResource(R.drawable.aerobic_off);
		img4.setBackgroundResource(R.drawable.yoga_off);
		img5.setBackgroundResource(R.drawable.skate_off);
		img6.setBackgroundResource(R.drawable.jump_rope_off);
		img7.setBackgroundResource(R.drawable.swimming_off);
		img8.setBackgroundResource(R.drawable.etc_off);
	}

	public void onButtonPressed(Uri uri) {

	}

	@Override
	public void onClick(View v) {
		// Vibrates for 40 ms; getActivity must be non-null, so the fragment has to be attached.
		Vibrator vibrator=(Vibrator)  getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(40);
		// If the clicked id is not one of the eight, this empty name is what the callback
		// receives.
		String exerciseName = "";
		// Done before the switch so the previously lit image goes dark.
		resetImage();
		switch (v.getId()){

			case R.id.exercise_select_1:
				img1.setBackgroundResource(R.drawable.climbing_on);
				exerciseName = "CLIMBING";
				break;
			case R.id.exercise_select_2:
				img2.setBackgroundResource(R.drawable.weight_on);
				exerciseName = "WEIGHT";
				break;
			case R.id.exercise_select_3:
				img3.setBackgroundResource(R.drawable.aerobic_on);
				exerciseName = "AEROBID";
				break;
			case R.id.exercise_select_4:
				img4.setBackgroundResource(R.drawable.yoga_on);
				exerciseName = "YOGA";
				break;
			case R.id.exercise_select_5:
				img5.setBackgroundResource(R.drawable.skate_on);
				exerciseName = "SKATE";
				break;
			case R.id.exercise_select_6:
				img6.setBackgroundResource(R.drawable.jump_rope_on);
				exerciseName = "JUMPING_ROPE";
				break;
			case R.id.exercise_select_7:
				img7.setBackgroundResource(R.drawable.swimming_on);
				exerciseName = "SWIMMING";
				break;
			case R.id.exercise_select_8:
				img8.setBackgroundResource(R.drawable.etc_on);
				exerciseName = "ETC";
				break;
		}
		try {
			// 2 identifies this page to the callback; failures, such as a callback never set, are
			// logged to Crashlytics and logcat rather than thrown.
			exerciseCallback.setExercise(2, exerciseName);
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
	 * Any page number other than 2, for example 1 from the first page, switches all images here
	 * off; 2 keeps the current highlight.
	 */
	@Override
	public void onOtherExerciseSelected(int selected) {
		if (selected!=2){
			resetImage();
		}
	}
}
