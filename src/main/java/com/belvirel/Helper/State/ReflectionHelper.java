/*
 * Turns a numeric command code into its readable name, and returns "NULL" for any code not listed.
 */
package com.belvirel.Helper.State;

public class ReflectionHelper {
	public static String getClass(int cmd){
		String type = "NULL";
		
		// The cases are not in numeric order. For example, 17 gives "SYNC_RESP", and 3 matches
		// nothing and gives "NULL".
		switch(cmd){
		case 0 :
			type = "Phone_ACK";
			break;
		case 1 :
			type = "SYNC_REQ";
			break;
		case 2 :
			type = "UPGRADE_INIT_REQ";
			break;
		case 16 :
			type = "DEVICE_ACK";
			break;
		case 17 :
			type = "SYNC_RESP";
			break;
		case 18 :
			type = "UPGRADE_INIT_RESP";
			break;
		case 49 :
			type = "EXERCISE_DATA_REQ";
			break;
		case 50 :
			type = "IMPULSE_DATA_REQ";
			break;
		case 224 :
			type = "HEALTH_DATA_REQ";
			break;
		case 164 :
			type = "SET_CURR_TIME";
			break;
		case 52 :
			type = "SET_STEP_GOAL";
			break;
		case 51 :
			type = "SET_HEALTH_DATA";
			break;
		case 113 :
			type = "EXERCISE_DATA_RESP";
			break;
		case 114 :
			type = "IMPULSE_DATA_RESP";
			break;
		// Codes up to 241 are compared as ints, so a byte read as signed, such as 240 seen as -16,
		// matches no case unless it is masked with 0xFF first.
		case 240 :
			type = "HEALTH_DATA_RESP";
			break;
		case 241 :
			type = "MONTH_IMPULSE_DATA_RESP";
			break;
		case 32 :
			type = "VER_REQ";
			break;
		case 128 :
			type = "VER_RESP";
			break;
		case 191 :
			type = "SET_BAND_SPD";
			break;
		case 192 :
			type = "BATT_STATUS";
			break;
		case 196 :
			type = "GOAL_STEP_STATUS";
			break;
		}
		
		return type;
	}
}
