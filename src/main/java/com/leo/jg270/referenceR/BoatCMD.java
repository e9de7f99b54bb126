/*
 * Fixed command strings under named constants, with no methods or state. The light, stop and gear
 * literals are identical to those in CarCMD and TankCMD but are declared separately, so editing
 * one class leaves the others unchanged.
 */
package com.leo.jg270.referenceR;

public class BoatCMD implements BaseCMD {
    /**
     * Forward and back are four characters while left and right below are two; forward here equals
     * TankCMD.CMD_LEFT and CarCMD.CMD_BACK, so constants cannot be swapped between classes by
     * name.
     */
    public static final String CMD_FORWARD = "1222";
    public static final String CMD_BACK = "1121";
    public static final String CMD_LEFT = "22";
    public static final String CMD_RIGHT = "12";

    public static final String CMD_ALL_ON = "t?";
    public static final String CMD_ALL_OFF = "to";
    /**
     * Each on code has an off code below in the same lamp order: BL, BR, FL, FR.
     */
    public static final String CMD_BL_ON = "t1";
    public static final String CMD_BR_ON = "t2";
    public static final String CMD_FL_ON = "t4";
    public static final String CMD_FR_ON = "t8";
    public static final String CMD_BL_OFF = "ta";
    public static final String CMD_BR_OFF = "tb";
    public static final String CMD_FL_OFF = "td";
    public static final String CMD_FR_OFF = "th";

    public static final String CMD_STOP = "ss";
    public static final String CMD_GEAR = "g";

    public static final String CMD_TRIM_L = "l";
    public static final String CMD_TRIM_R = "r";
    public static final String CMD_RESET = "LI";
    public static final String CMD_MOTOR1_RESET = "10";
    public static final String CMD_MOTOR2_RESET = "20";
    /**
     * CMD_FRONT_RESET is CMD_MOTOR2_RESET followed by CMD_MOTOR1_RESET, and CMD_RIGHT_RESET is the
     * same two joined in the reverse order.
     */
    public static final String CMD_FRONT_RESET = "2010";
    public static final String CMD_LEFT_RESET = "20ls";
    public static final String CMD_RIGHT_RESET = "1020";
    public static final String CMD_BACK_RESET = "10bs";

}
