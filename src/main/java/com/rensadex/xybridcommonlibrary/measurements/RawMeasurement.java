/*
 * Holds one rebuilt measurement: insert time, location fix and any number of radio-reading lists,
 * filled by MeasurementDatabase.fetchMeasurements. clear() resets to time 0, a freshly constructed
 * location and no lists, so getLocation() is non-null unless null is set.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import java.util.ArrayList;
import java.util.List;

public class RawMeasurement {
    private static final String TAG = "RawMeasurement";

    private long mUtc = 0L;
    private RXN_RefLocation_t mLocation = null;
    private List<List<RadioInfo>> mRadioInfoLists = null;

    public RawMeasurement() {
        clear();
    }

    public void clear() {
        mUtc = 0L;
        mLocation = new RXN_RefLocation_t();
        mRadioInfoLists = new ArrayList<List<RadioInfo>>();
    }

    public void setUtc(long utc) {
        mUtc = utc;
    }

    public long getUtc() {
        return mUtc;
    }

    public void setLocation(RXN_RefLocation_t location) {
        mLocation = location;
    }

    public RXN_RefLocation_t getLocation() {
        return mLocation;
    }

    /**
     * The list is kept by reference, and getRadioInfoLists returns the internal list itself, so
     * changes made through either are seen here.
     */
    public void addRadioInfoList(final List<RadioInfo> radioInfoList) {
        mRadioInfoLists.add(radioInfoList);
    }

    public List<List<RadioInfo>> getRadioInfoLists()  {
        return mRadioInfoLists;
    }
}
