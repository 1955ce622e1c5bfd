package com.garrolia;

/** The game in the 800x480 design space of normal screens, like BackgroundImage. */
public class GameViewSD extends GameView {

    public GameViewSD(MainActivity activity) {
        super(activity, 800, 480);
    }
}
