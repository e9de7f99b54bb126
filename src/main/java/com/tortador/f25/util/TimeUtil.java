/*
 * Formats a count of seconds as hh:mm:ss, each field at least two digits; hours are not wrapped,
 * so 360000 seconds give 100:00:00.
 */
package com.tortador.f25.util;

public class TimeUtil {


    /**
     * For 3725: ss is 5, mm is 3720 / 60 % 60 = 2, and hh is (3725 - 5 - 120) / 3600 = 1, giving
     * 01:02:05.
     */
    public static String timeFormat(int time) {

        String sformat = "00";
        String mformat = "00";
        String hformat = "00";
        if (time < 60) {
            if (time >= 10) {
                sformat = time + "";
            } else {
                sformat = "0" + time;
            }
        } else if (time >= 60 && time < 60 * 60) {
            int ss = time % 60;
            sformat = MaxToTen(ss);
            int mm = (time - ss) / 60;
            mformat = MaxToTen(mm);
        } else if (time >= 60 * 60) {
            int ss = time % 60;
            sformat = MaxToTen(ss);
            int mm = (time - ss) / 60 % 60;
            mformat = MaxToTen(mm);
            int hh = (time - ss - mm * 60) / 3600;
            hformat = MaxToTen(hh);
        }

        return hformat + ":" + mformat + ":" + sformat;
    }

    private static String MaxToTen(int num) {

        String result = "";
        if (num >= 10) {
            result = num + "";
        } else {
            result = "0" + num;
        }
        return result;
    }

}
