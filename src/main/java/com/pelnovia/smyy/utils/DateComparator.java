/*
 * Orders Date objects chronologically, returning -1, 1 or 0; arguments that are not Dates fail the
 * cast.
 */
package com.pelnovia.smyy.utils;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator {

    public int compare(Object d1, Object d2) {

        if (((Date) d1).before((Date) d2))
            return -1;
        else if (((Date) d1).after((Date) d2))
            return 1;
        else
            return 0;
    }
}
