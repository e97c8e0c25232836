/*
 * Works from an exercise key such as "YOGA" or "SOCCOR". It gives a MET value, a calories
 * estimate, a string resource id for the exercise name and a drawable id for its record icon. The
 * three switches use the same key set, and each sends an unknown key to its default branch. A new
 * exercise therefore needs a case in each switch, or it falls back to the default values, the etc
 * label and the etc icon. Keys are compared case-sensitively, and a null key throws
 * NullPointerException in each switch.
 */
package com.belvirel.Helper.Parser;

import android.util.Log;

import com.belvirel.R;

public class ExerciseParser {
	/**
	 * getMETs runs twice here, once for the log line and once for the result. For example,
	 * SWIMMING at diff 50 with weight 70 and min 30 gives 30 × 70 × 0.0175 × 9 = 330.75.
	 */
	public static double getKCalWithExercise(String exercise, double weight, int diff, int min){
        Log.d("getKCalWithExercise", exercise + " " +diff + " = " + getMETs(exercise, diff));
		return min * weight * 0.0175 * getMETs(exercise, diff);
	}
	
	/**
	 * Only three levels of diff are told apart: below 50 is low, exactly 50 is middle, and
	 * anything above 50 is high. So 49 counts as low, while 51 and 100 both count as high.
	 */
	public static double getMETs(String exercise, int diff){
		double result;
		
		switch(exercise){
            case("YOGA") :
				result = diff < 50 ? 2.5 : diff == 50 ? 3.5 : 4.5;
				break;
			case("SKATE") :
				result = diff < 50 ? 4 : diff == 50 ? 6 : 8;
				break;
			case("TENNIS") :
				result = diff < 50 ? 4 : diff == 50 ? 6 : 8;
				break;
			case("AEROBID") :
				result = diff < 50 ? 6 : diff == 50 ? 7 : 8;
				break;
			case("JUMPING_ROPE") :
				result = diff < 50 ? 3.5 : diff == 50 ? 6 : 8;
				break;
			case("WEIGHT") :
				result = diff < 50 ? 4 : diff == 50 ? 5.5 : 7;
				break;
			case("SWIMMING") :
				result = diff < 50 ? 7 : diff == 50 ? 9 : 11;
				break;
			case("BADMINTON") :
				result = diff < 50 ? 4.5 : diff == 50 ? 5.5 : 6.5;
				break;
			case("CLIMBING") :
				result = diff < 50 ? 5 : diff == 50 ? 7 : 9;
				break;
			case("GOLF") :
				result = diff < 50 ? 3 : diff == 50 ? 4 : 5;
				break;
			// BASEBALL, VOLLY and FOOT_VOLLY share one MET row, and SOCCOR and BASKETBALL share
			// another. Changing a grouped row changes every key in that group.
			case("BASEBALL") :
			case("VOLLY") :
            case("FOOT_VOLLY") :
				result = diff < 50 ? 3 : diff == 50 ? 5 : 7;
				break;
            case("SOCCOR") :
            case("BASKETBALL") :
                result = diff < 50 ? 5 : diff == 50 ? 7 : 9;
                break;
			// Unknown keys, "yoga" in lower case among them, get 3, 7 or 11 METs.
			default :
				result = diff < 50 ? 3 : diff == 50 ? 7 : 11;
				break;
		}
		
		return result;
	}

	/**
	 * Returns a string resource id, not text, so callers still need getString. Keys that share
	 * METs above each get their own label here.
	 */
	public static int getExercise(String exercise){
		int res = 0;

		switch(exercise){
            case("YOGA") :
				res = R.string.rf_exer_yoga;
				break;
			case("SKATE") :
				res = R.string.rf_exer_skate;
				break;
			case("TENNIS") :
				res = R.string.rf_exer_tennis;
				break;
			case("AEROBID") :
				res = R.string.rf_exer_aerobig;
				break;
			case("JUMPING_ROPE") :
				res = R.string.rf_exer_jumpingrope;
				break;
			case("WEIGHT") :
				res = R.string.rf_exer_weighttraining;
				break;
			case("SWIMMING") :
				res = R.string.rf_exer_swimming;
				break;
			case("BADMINTON") :
				res = R.string.rf_exer_badminton;
				break;
			case("CLIMBING") :
				res = R.string.rf_exer_climbing;
				break;
			case("GOLF") :
				res = R.string.rf_exer_golf;
				break;
			case("BASEBALL") :
				res = R.string.rf_exer_baseball;
				break;
			case("VOLLY") :
				res = R.string.rf_exer_volleyball;
				break;
			case("SOCCOR") :
				res = R.string.rf_exer_soccer;
				break;
            case("FOOT_VOLLY") :
                res = R.string.rf_exer_footvolleyball;
                break;
            case("BASKETBALL") :
                res = R.string.rf_exer_basketball;
                break;
			default :
				res = R.string.rf_exer_etc;
				break;
		}

		return res;
	}

    /**
     * Returns a drawable id from the same key set, and unknown keys get the etc icon.
     */
    public static int getExerciseResource(String exercise){
        int res = 0;

        switch(exercise){
            case("YOGA") :
                res = R.drawable.ic_record_yoga;
                break;
            case("SKATE") :
                res = R.drawable.ic_record_skate;
                break;
            case("TENNIS") :
                res = R.drawable.ic_record_tennis;
                break;
            case("AEROBID") :
                res = R.drawable.ic_record_aerobic;
                break;
            case("JUMPING_ROPE") :
                res = R.drawable.ic_record_jump;
                break;
            case("WEIGHT") :
                res = R.drawable.ic_record_weight;
                break;
            case("SWIMMING") :
                res = R.drawable.ic_record_swim;
                break;
            case("BADMINTON") :
                res = R.drawable.ic_record_badminton;
                break;
            case("CLIMBING") :
                res = R.drawable.ic_record_climb;
                break;
            case("GOLF") :
                res = R.drawable.ic_record_golf;
                break;
            case("BASEBALL") :
                res = R.drawable.ic_record_baseboll;
                break;
            case("VOLLY") :
                res = R.drawable.ic_record_volly;
                break;
            case("SOCCOR") :
                res = R.drawable.ic_record_soccer;
                break;
            case("FOOT_VOLLY") :
                res = R.drawable.ic_record_footvolly;
                break;
            case("BASKETBALL") :
                res = R.drawable.ic_record_basketball;
                break;
            default :
                res = R.drawable.ic_record_etc;
                break;
        }

        return res;
    }

}
