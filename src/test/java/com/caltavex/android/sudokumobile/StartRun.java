package com.caltavex.android.sudokumobile;

import com.caltavex.android.sudokumobile.activity.MainActivity;
import com.caltavex.android.sudokumobile.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): starts the server stand-in and the app as the launcher would, on a 1080x1920 phone,
 * lets it load until MainActivity is shown, prints the home screen's texts and writes screenshots under target/.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        StartActivity start = AppTestSupport.startApp();
        AppTestSupport.idle(100);
        AppTestSupport.screenshot(start, "start-loading");
        MainActivity main = AppTestSupport.open(MainActivity.class, AppTestSupport.nextStarted(start));
        AppTestSupport.idle(500);
        System.out.println("Home screen texts:");
        for (String text : AppTestSupport.texts(main.getWindow().getDecorView()))
            System.out.println("  " + text);
        AppTestSupport.screenshot(main, "start-home-tutorial");
        // The first start shows the home tutorial over the screen; skipping it shows home as it stays.
        AppTestSupport.tapText(main, main.getString(R.string.skip_tutorial));
        AppTestSupport.idle(1000);
        System.out.println("Home screen texts after the tutorial:");
        for (String text : AppTestSupport.texts(main.getWindow().getDecorView()))
            System.out.println("  " + text);
        AppTestSupport.screenshot(main, "start-home");
    }
}
