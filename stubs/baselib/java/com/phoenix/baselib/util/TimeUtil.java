// Stand-in for com.phoenix.baselib's TimeUtil (a private module, not served by any registry here).
package com.phoenix.baselib.util;

import java.util.Calendar;

public class TimeUtil {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
