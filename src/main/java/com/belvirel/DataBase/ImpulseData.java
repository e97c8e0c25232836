/*
 * Realm record of one pair of left and right shock readings, stored with both a long timestamp and
 * a Date. The timestamp is indexed but is not a primary key, so several rows may share it. The
 * shocks are ints here, not bytes as in ActivityCount.
 */
package com.belvirel.DataBase;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import java.util.Date;

public class ImpulseData extends RealmObject {

    @Index
    private long timestamp;
    private Date date;
    private int shock_l;
    private int shock_r;

    public ImpulseData() {

    }

    public ImpulseData(long timestamp, Date date, int shock_l, int shock_r) {
        this.timestamp = timestamp;
        this.date = date;
        this.shock_l = shock_l;
        this.shock_r = shock_r;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getShock_l() {
        return shock_l;
    }

    public void setShock_l(int shock_l) {
        this.shock_l = shock_l;
    }

    public int getShock_r() {
        return shock_r;
    }

    public void setShock_r(int shock_r) {
        this.shock_r = shock_r;
    }
}
