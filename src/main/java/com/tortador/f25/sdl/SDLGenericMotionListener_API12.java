package com.tortador.f25.sdl;

import android.view.MotionEvent;
import android.view.View;

import org.libsdl.app.SDLActivity;

public class SDLGenericMotionListener_API12 implements View.OnGenericMotionListener {
    // Generic Motion (mouse hover, joystick...) events go here
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        return SDLActivity.handleJoystickMotionEvent(event);
    }

}
