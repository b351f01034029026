/*
 * Holds a server time string and two lists of ClassTopListModel, zh_cn and en_us. Each is both a
 * public field and reachable through accessors.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

public class ClassModel {
    public String server_time;
    /**
     * Being public, these fields can be assigned without the setters; either list is null until
     * something fills it.
     */
    public ArrayList<ClassTopListModel> zh_cn;

    public ArrayList<ClassTopListModel> getZh_cn() {
        return zh_cn;
    }

    public void setZh_cn(ArrayList<ClassTopListModel> zh_cn) {
        this.zh_cn = zh_cn;
    }

    public ArrayList<ClassTopListModel> getEn_us() {
        return en_us;
    }

    public void setEn_us(ArrayList<ClassTopListModel> en_us) {
        this.en_us = en_us;
    }

    public ArrayList<ClassTopListModel> en_us;

   public String  getServer_time(){
       return server_time;
   }
   public void setServer_time(String server_time){
       this.server_time = server_time;
   }
}
