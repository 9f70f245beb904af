/*
 * Joystick handler that reports every motion event as unhandled and polls nothing.
 */
package com.alnedex.vfain.work.firevideo;

import android.view.MotionEvent;

class SDLJoystickHandler {

    public boolean handleMotionEvent(MotionEvent event) {
        return false;
    }

    public void pollInputDevices() {
    }

}
