package com.garrolia;

import static com.garrolia.LudoActivity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches MainActivity as the launcher does, lets it run through the
 * intro to the sound question, its first screen that waits for the user, and writes that screen
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> app = Host.start();
        Host.state(app.get(), ACTIVITY_STATE_SOUNDQUESTION);
        Host.screenshot(app.get(), "target/start.png");
        app.pause().stop().destroy();
    }
}
