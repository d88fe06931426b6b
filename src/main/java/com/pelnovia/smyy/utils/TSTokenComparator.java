package com.pelnovia.smyy.utils;

import com.pelnovia.cms.SignedData;

import java.util.Comparator;

/** orders timestamp tokens (SignedData) by generation time, oldest first */
public class TSTokenComparator implements Comparator<SignedData> {

    public int compare(SignedData t1, SignedData t2) {
        // Each comparison reads both generation times again. They are not cached between calls.
        return new DateComparator().compare(TimestampFabrikasi.getGenerationTimeOfTimestamp(t1),
                TimestampFabrikasi.getGenerationTimeOfTimestamp(t2));
    }
}
