/*
 * Test shadow: Robolectric's AdvertisingSet sends its data nowhere, so this one keeps every
 * AdvertiseData the app hands to setAdvertisingData, in order, for the tests to read.
 */
package com.ixronix.robi.rbregister;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(AdvertisingSet.class)
public class ShadowAdvertisingSet {
    public static final List<AdvertiseData> m_Sent = new ArrayList<>();

    @Implementation
    protected void setAdvertisingData(AdvertiseData advertiseData) {
        m_Sent.add(advertiseData);
    }
}
