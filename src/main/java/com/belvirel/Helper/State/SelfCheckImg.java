package com.belvirel.Helper.State;

// Drawable resource ids of the self-check images, grouped by body part
public class SelfCheckImg {
	/**
	 * Raw ids: res/values/public.xml pins each of them to its care image, so adding or reordering
	 * resources leaves them in place.
	 */
	public static final int[] bottom_calf = {2130837631, 2130837632,
			2130837633, 2130837634, 2130837635};

	public static final int[] upper_calf = {2130838074, 2130838075,
			2130838076};

	public static final int[] pelvis = {2130837946, 2130837947, 2130837948,
			2130837949, 2130837950, 2130837951};

	public static final int[] weist = {2130838091, 2130838092, 2130838093};

	public static final int[] head = {2130837786, 2130837787};
}
