package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start, as the README's start command runs it: each screen reached is printed and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashHandsOverToVerifyScreen() throws Exception {
        Activity screen = AppFlow.launch();
        Activity last = screen;
        while (screen != null) {
            System.out.println("Screen: " + screen.getClass().getSimpleName()
                    + " -> " + AppFlow.shot(screen, "start-" + screen.getClass().getSimpleName()));
            last = screen;
            screen = AppFlow.next(5000);
        }
        assertTrue(last instanceof VerifyScreen);
    }
}
