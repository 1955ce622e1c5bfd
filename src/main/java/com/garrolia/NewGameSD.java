package com.garrolia;

/** The seat view in the 800x480 design space of normal screens. */
public class NewGameSD extends NewGame {

    public NewGameSD(MainActivity activity) {
        super(activity, 800, 480);
    }
}
