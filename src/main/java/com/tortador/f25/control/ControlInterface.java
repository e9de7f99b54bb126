/*
 * Declares device commands; in TachControl each returns whether it was sent and its reply read.
 */
package com.tortador.f25.control;

public interface ControlInterface {
    public boolean brightness(int value);

    public boolean contrast(int value);

    public boolean reset();

    public boolean init();

    public boolean rotate(boolean direction);

    public boolean setWifiName(String name);

}
