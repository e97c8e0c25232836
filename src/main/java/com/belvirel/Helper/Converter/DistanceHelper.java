/*
 * Estimates step length from height, and calories from distance and body weight for walking or
 * cycling, each as a single formula.
 */
package com.belvirel.Helper.Converter;

import com.belvirel.Helper.Calculator.Calculator;

public class DistanceHelper {
	@Deprecated
	public static double getWalkDistanceInKm(double step, double walkstep) {
		return Calculator.calcDistanceWalk(step, walkstep);
	}

	public static double getWalkStep(double userHeight) {
		// Step length is 41% of height, in the same unit: a height of 170 gives 69.7.
		return userHeight * 0.41;
	}

	public static double getKCalMKSWalk(double distanceInKM, double weight) {
		// MKS System
		return 3.5*weight*distanceInKM/5 * 1.05;
	}
	public static double getKCalMKSCycle(double distanceInKM, double weight) {
		// MKS System
		return 8*weight*distanceInKM/15 * 1.05;
	}
}
