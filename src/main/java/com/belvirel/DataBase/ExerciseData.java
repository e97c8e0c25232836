/*
 * Realm record of one exercise session: its date, the exercise name, the work time and a
 * difficulty value. There is no primary key, so identical sessions are stored as separate rows.
 * The date is indexed to speed up queries by date.
 */
package com.belvirel.DataBase;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import java.util.Date;

public class ExerciseData extends RealmObject {

    @Index
    private Date date;
    private String excercise;
    private int workTime;
    private int difficulty;

    public ExerciseData() {

    }

    public ExerciseData(Date date, String excercise, int workTime, int difficulty) {
        this.date = date;
        this.excercise = excercise;
        this.workTime = workTime;
        this.difficulty = difficulty;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getExcercise() {
        return excercise;
    }

    public void setExcercise(String excercise) {
        this.excercise = excercise;
    }

    public int getWorkTime() {
        return workTime;
    }

    public void setWorkTime(int workTime) {
        this.workTime = workTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }
}
