package com;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that cMIDlet extends: the first startApp runs init(), and every startApp then runs
 * STARTAPP(). pauseApp and destroyApp are left to cMIDlet.
 */
public abstract class GameCore extends MIDlet {
    private boolean started;

    public abstract void init();

    public abstract void STARTAPP();

    protected void startApp() {
        if(!started) {
            started = true;
            init();
        }
        STARTAPP();
    }
}
