/*
 * Boots the app through AppRunner.launch, which follows the launcher intent and every activity
 * started after it until none is left, then saves the landing activity's window as a PNG. It also
 * prints that activity's class name and its visible texts. The finally block stops the backend
 * server even if launching or drawing throws.
 */
package com.galdarix.smart.manufacture;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (not a test): boots the app in Robolectric as Android would, from MyApplication and
 * the launcher intent, follows it to the screen it lands on, prints that screen's texts and saves
 * it as target/start/screen.png. Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        try {
            Activity screen = runner.launch();
            // Relative path, resolved against the directory the tests run in.
            File png = new File("target/start/screen.png");
            AppRunner.screenshot(screen, png);
            System.out.println("Landed on " + screen.getClass().getSimpleName());
            for (String text : AppRunner.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            runner.stop();
        }
    }
}
