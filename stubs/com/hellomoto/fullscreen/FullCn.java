/*
 * Stand-in for the phone maker's full-screen canvas library, which is not available here: a plain
 * MIDP Canvas that hands each key press to KEYPRESSED.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    public abstract void KEYPRESSED(int keyCode);
}
