package com.belvirel.DataBase;

import io.realm.RealmObject;

/**
 * Realm record of one mission. Backups write each field under its own name and restore reads the
 * same names back, so the field names must stay as they are.
 */
public class MissionData extends RealmObject {

    private int id;
    private String category;
    private String title;
    private String condition;
    private int duration;
    private int point;

    public MissionData() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
