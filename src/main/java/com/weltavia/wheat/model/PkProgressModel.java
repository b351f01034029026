/*
 * Holds four String values and a nested PkchangeuserinfoModel, all package-private and reached
 * through plain getter and setter pairs.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

public class PkProgressModel {

    String challenged_user_id;
    String challenged_score;
    /**
     * time_remain and started are Strings, so any countdown arithmetic or true/false test needs
     * parsing by the caller first.
     */
    String time_remain;
    String started;
    /**
     * The nested user object is the only field marked with InstanceModel, and it stays null until
     * its setter is called.
     */
    @InstanceModel
    PkchangeuserinfoModel challenged_user_info;

    public String getChallenged_user_id() {
        return challenged_user_id;
    }

    public void setChallenged_user_id(String challenged_user_id) {
        this.challenged_user_id = challenged_user_id;
    }

    public String getChallenged_score() {
        return challenged_score;
    }

    public void setChallenged_score(String challenged_score) {
        this.challenged_score = challenged_score;
    }

    public String getTime_remain() {
        return time_remain;
    }

    public void setTime_remain(String time_remain) {
        this.time_remain = time_remain;
    }

    public String getStarted() {
        return started;
    }

    public void setStarted(String started) {
        this.started = started;
    }

    public PkchangeuserinfoModel getChallenged_user_info() {
        return challenged_user_info;
    }

    public void setChallenged_user_info(PkchangeuserinfoModel challenged_user_info) {
        this.challenged_user_info = challenged_user_info;
    }
}
