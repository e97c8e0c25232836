/*
 * Realm-persisted daily activity summary, keyed by a string timestamp. It holds step and cycle
 * counts, left and right shock values, a goal, and whether that goal was met. The value
 * constructor and the copy constructor both fill all eight fields. The copy constructor reads
 * through the getters, so it yields a new unmanaged object. Its Date reference is shared with the
 * source, not cloned.
 */
package com.belvirel.DataBase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ActivityCount extends RealmObject {


    private Date date;
    private int step_count;
    private int cycle_count;
    /**
     * Shock values are stored as bytes, so they are limited to -128..127, unlike the int shocks in
     * ImpulseData.
     */
    private byte shock_l;
    private byte shock_r;
    private int goal;
    private boolean successGoal;
    /**
     * The primary key: Realm rejects inserting a second object with the same timestamp unless it
     * is written with copyToRealmOrUpdate, which overwrites the existing row.
     */
    @PrimaryKey
    private String timestamp;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public ActivityCount() {

    }

    public ActivityCount(String timestamp, Date date, int step_count, int cycle_count, byte shock_l, byte shock_r, int goal, boolean successGoal) {
        this.timestamp = timestamp;
        this.date = date;
        this.step_count = step_count;
        this.cycle_count = cycle_count;
        this.shock_l = shock_l;
        this.shock_r = shock_r;
        this.goal = goal;
        this.successGoal = successGoal;
    }

    /**
     * Reading through getters also works when the source is a managed Realm object, whose fields
     * are only reachable through its accessors.
     */
    public ActivityCount(ActivityCount ac) {
        this.timestamp = ac.getTimestamp();
        this.date = ac.getDate();
        this.step_count = ac.getStep_count();
        this.cycle_count = ac.getCycle_count();
        this.shock_l = ac.getShock_l();
        this.shock_r = ac.getShock_r();
        this.goal= ac.getGoal();
        this.successGoal = ac.isSuccessGoal();
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getStep_count() {
        return step_count;
    }

    public void setStep_count(int step_count) {
        this.step_count = step_count;
    }

    public int getCycle_count() {
        return cycle_count;
    }

    public void setCycle_count(int cycle_count) {
        this.cycle_count = cycle_count;
    }

    public byte getShock_l() {
        return shock_l;
    }

    public void setShock_l(byte shock_l) {
        this.shock_l = shock_l;
    }

    public byte getShock_r() {
        return shock_r;
    }

    public void setShock_r(byte shock_r) {
        this.shock_r = shock_r;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean isSuccessGoal() {
        return successGoal;
    }

    public void setSuccessGoal(boolean successGoal) {
        this.successGoal = successGoal;
    }
}
