/*
 * Fixed command strings under named constants, with no logic. The movement codes share their
 * literals with BoatCMD and TankCMD but assign them to other directions. The lights, stop and gear
 * values match those classes exactly.
 */
package com.leo.jg270.referenceR;

public class CarCMD implements BaseCMD {
    /**
     * Forward and back are swapped relative to BoatCMD: "1121" is BoatCMD.CMD_BACK.
     */
    public static final String CMD_FORWARD = "1121";
    public static final String CMD_BACK = "1222";
    public static final String CMD_LEFT = "1221";
    public static final String CMD_RIGHT = "1122";

    public static final String CMD_ALL_ON = "t?";
    public static final String CMD_ALL_OFF = "to";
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

    public static final String CMD_RESET = "LI";
    public static final String CMD_MOTOR1_RESET = "10";
    public static final String CMD_MOTOR2_RESET = "20";
    /**
     * The direction resets reuse the single-motor strings. FRONT and BACK equal CMD_MOTOR1_RESET,
     * and LEFT and RIGHT equal CMD_MOTOR2_RESET, so these pairs cannot be told apart by value.
     */
    public static final String CMD_FRONT_RESET = "10";
    public static final String CMD_LEFT_RESET = "20";
    public static final String CMD_RIGHT_RESET = "20";
    public static final String CMD_BACK_RESET = "10";

}
