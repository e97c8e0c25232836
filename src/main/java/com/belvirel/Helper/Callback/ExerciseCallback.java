/*
 * Exercise type names passed with an id to setExercise.
 */
package com.belvirel.Helper.Callback;

public interface ExerciseCallback {
    String WALKING = "WALKING";
    String WEIGHT = "WEIGHT";
    String AEROBIG = "AEROBID";
    String RUNNING = "RUNNING";

    String CYCLE = "CYCLE";
    String TENNIS = "TENNIS";
    String GOLF = "GOLF";
    String SKATE = "SKATE";

    String BADMINTON = "BADMINTON";
    String SWIMMING = "SWIMMING";
    String SOCCOR = "SOCCOR";
    String BASKETBALL = "BASKETBALL";

    String BASEBALL = "BASEBALL";
    /**
     * Here the constant names and their string values differ, so anything compared against or
     * stored from these constants uses the value, for example "FOOT_VOLLY".
     */
    String FOOTVELLY = "FOOT_VOLLY";
    String VELLYBALL = "VOLLY";
    String JUMPING_ROPE = "JUMPING_ROPE";

    String YOGA = "YOGA";
    String ETC = "ETC";
    String CLIMBING = "CLIMBING";

    void setExercise(int UUID, String type);
}
