/*
 * Holds fixed command strings and a static table that maps angle ranges to four fly commands. The
 * static block fills the table when the class loads. getCMD scans it in two passes: first for
 * ordinary ranges, then for the one range that wraps past 360.
 */
package com.leo.jg270.referenceR;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HelicopterCMD implements BaseCMD{
    public static final String CMD_STOP = "st0000";
    public static final String CMD_SHUTDOWN = "sh0000";
    public static final String CMD_GYROSCOPE = "g";
    public static final String CMD_GYRO_ENABLE = "g:1000";
    public static final String CMD_GYRO_DISABLE = "g:0000";
    public static final String CMD_TRIM_X = "TX";
    public static final String CMD_TRIM_L = "TL0101";
    public static final String CMD_TRIM_R = "TR0101";
    public static final String CMD_TRIM_M = "TM0101";

    public static final String CMD_FLY_F = "f:9000";
    public static final String CMD_FLY_R = "r:1000";
    public static final String CMD_FLY_B = "b:9000";
    public static final String CMD_FLY_L = "l:1000";

    /**
     * The separator seen between the letter and the digits in values such as CMD_FLY_F and
     * CMD_GYRO_ENABLE.
     */
    public static final String CMD_SPLIT_FLAG = ":";

    public static final String CMD_FRONT = "f";
    public static final String CMD_BACK = "b";
    public static final String CMD_VPADDLE = "v"; //升降
    public static final String CMD_TPADDLE = ""; //尾翼
    public static final String CMD_VPADDLE_ADD = "+"; //增加
    public static final String CMD_VPADDLE_SUB = "-"; //減少

    /**
     * Keys are (start, end) angles with start inclusive and end exclusive. A key whose start
     * exceeds its end, such as (315, 45), covers the wrap through 0. The map is public and
     * mutable, so any entry added to it also takes part in getCMD.
     */
    public static Map<Pair<Float, Float>, String> actCMD = new HashMap<>();

    static{
        actCMD.put(new Pair<>(45F, 135F), CMD_FLY_F);
        actCMD.put(new Pair<>(135F, 225F), CMD_FLY_R);
        actCMD.put(new Pair<>(225F, 315F), CMD_FLY_B);
        actCMD.put(new Pair<>(315F, 45F), CMD_FLY_L);
    }

    public static String getCMD(Float ang){
        // Stays empty when no range matches, so -5 and 400 both return an empty string.
        String cmd = "";
        Set<Pair<Float, Float>> pairSet = actCMD.keySet();
        for(Pair<Float, Float> range: pairSet){
            // A wrapping range never matches here, because nothing is both >= 315 and < 45. For
            // example, 90 gives CMD_FLY_F, but 350 falls through. A null ang throws on unboxing.
            if(ang >= range.first && ang < range.second){
                cmd = actCMD.get(range);
                break;
            }
        }
        // angles not inside any plain range: check the range that crosses the 0/360 wrap-around
        if(cmd.equals("")){
            for(Pair<Float, Float> range: pairSet){
                // Traces: 350 passes 350 >= 315 and <= 360, 10 passes 10 < 45, and exactly 360 is
                // included; all three give CMD_FLY_L.
                if(range.first > range.second && ((ang >= range.first && ang <= 360) || (ang >=0 && ang < range.second))){
                    cmd = actCMD.get(range);
                    break;
                }
            }
        }
        return cmd;
    }


}
