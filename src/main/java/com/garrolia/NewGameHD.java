package com.garrolia;

/** The seat view in the larger design space of xlarge screens. */
public class NewGameHD extends NewGame {

    public NewGameHD(MainActivity activity) {
        super(activity, 1280, 768);
    }
}
