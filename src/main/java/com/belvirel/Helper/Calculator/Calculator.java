/*
 * Computes fitness figures: the average impulse over all stored ImpulseData records, walking and
 * cycling distance, and basal metabolism from weight, height and age. Every method is static, and
 * only the balance score touches storage, opening and closing its own Realm instance.
 */
package com.belvirel.Helper.Calculator;

import android.content.Context;

import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Helper.State.StateHelper;

import io.realm.Realm;
import io.realm.RealmResults;

public class Calculator {
    public static final int MALE = 0;
    public static final int FEMALE = 1;

    public static double calcBalanceScore(Context context) {
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(context));

        RealmResults<ImpulseData> results = realm.where(ImpulseData.class).findAll();

        int count = results.size();
        float leftImpulse = 0;
        float rightImpulse = 0;

        for (ImpulseData impulseData : results) {
            leftImpulse += impulseData.getShock_l();
            rightImpulse += impulseData.getShock_r();
        }

        // The Realm is closed only after the loop, because results read from a closed Realm can no
        // longer be used.
        realm.close();

        // Average of left plus right shock per record. For example, two records with shocks 3/5
        // and 4/4 give (7+9)/2 = 8. With no records this is 0/0 in float arithmetic, so it returns
        // NaN.
        return (leftImpulse + rightImpulse) / count;
    }

    public static double calcDistanceWalk(double step, double walkstep) {
        // step * (cm per step) = cm, divided by 100000 = km
        double distance = (double) (step * walkstep) / (double) 100000;
        return distance;
    }

    public static double calcDistanceCycle(double pedal, double wheelDiameterInCm, double chanring, double sprocket) {
        // Multiplies circumference by ratio and pedal count. calcWheelCircums returns π times its
        // argument, so an argument of 70 gives about 219.9.
        return calcWheelCircums(wheelDiameterInCm) * calcGearRatio(chanring, sprocket) * pedal;
    }

    public static double calcGearRatio(double chanring, double sprocket) {
        return chanring / sprocket;
    }

    public static double calcWheelCircums(double diameterInCm) {
        return diameterInCm * Math.PI;
    }

    public static double calcMaleBasalMetabolismKCal(double weightInKg, double heightInCm, double age) {
        // Example: 70 kg, 175 cm and 30 years give 937.79 + 839.825 - 170.31 + 88.362 ≈ 1695.7
        // kcal. MALE and FEMALE are not read here, so the caller chooses between this method and
        // the female one.
        return 13.397 * weightInKg + 4.799 * heightInCm - 5.677 * age + 88.362;
    }

    public static double calcFemaleBasalMetabolismKCal(double weightInKg, double heightInCm, double age) {
        return 9.247 * weightInKg + 3.098 * heightInCm - 4.330 * age + 447.593;
    }
}
