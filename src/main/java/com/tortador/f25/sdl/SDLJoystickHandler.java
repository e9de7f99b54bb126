/*
 * Empty joystick handler: polling does nothing and no motion event is ever consumed.
 */
package com.tortador.f25.sdl;

import android.view.MotionEvent;

public class SDLJoystickHandler {

    public void pollInputDevices() {
    }

    public boolean handleMotionEvent(MotionEvent event) {
        return false;
    }
}
