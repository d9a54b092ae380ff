/*
 * Holds the payload of the app-start response on top of the shared Response fields: banner
 * carousel entries, update info, two recommended site lists, a last-update time string and an
 * array of keys. Each getter returns the same reference its setter stored, with no copying and no
 * defaults, so a field that was never set reads as null and callers must check for that before
 * iterating.
 */
package com.evlerio.zyb.response;

import com.evlerio.zyb.bean.Carrousel;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.bean.UpdateInfo;

import java.util.ArrayList;

public class ResponseGetAppInitData extends Response {
    /**
     * A null list and an empty list are kept apart; nothing here replaces null with an empty list.
     */
    private ArrayList<Carrousel> carrousels;
    private UpdateInfo updateInfo;
    private ArrayList<Site> recEnterSites;
    private ArrayList<Site> recGovSites;
    private String lastUpdateTime;
    private String[] keys;

    public ArrayList<Carrousel> getCarrousels() {
        return carrousels;
    }

    public void setCarrousels(ArrayList<Carrousel> carrousels) {
        this.carrousels = carrousels;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public ArrayList<Site> getRecEnterSites() {
        return recEnterSites;
    }

    public void setRecEnterSites(ArrayList<Site> recEnterSites) {
        this.recEnterSites = recEnterSites;
    }

    public ArrayList<Site> getRecGovSites() {
        return recGovSites;
    }

    public void setRecGovSites(ArrayList<Site> recGovSites) {
        this.recGovSites = recGovSites;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }
}
