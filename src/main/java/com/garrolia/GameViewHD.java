package com.garrolia;

/** The game in the larger design space of xlarge screens. */
public class GameViewHD extends GameView {

    public GameViewHD(MainActivity activity) {
        super(activity, 1280, 768);
    }
}
