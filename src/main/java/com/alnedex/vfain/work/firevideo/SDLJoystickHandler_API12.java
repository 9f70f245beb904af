package com.alnedex.vfain.work.firevideo;

/**
 * The handler for API level 12 and later; like its base it uses no joystick input.
 */
class SDLJoystickHandler_API12 extends SDLJoystickHandler {
}
