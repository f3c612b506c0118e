package com.galdarix.smart.manufacture;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.login("zhangwei", "zw123456");
        ((android.app.Dialog) AppRunner.shownDialog()).dismiss();
        while (!(runner.top() instanceof MainActivity)) runner.back();
        Activity main = runner.top();
        AppRunner.waitFor(() -> AppRunner.visibleTexts(main).contains("全部应用"));
        AppRunner.screenshot(main, new File("target/explore/home.png"));
        System.out.println("HOME " + AppRunner.visibleTexts(main));
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        AppRunner.idle();
        AppRunner.screenshot(main, new File("target/explore/msg.png"));
        System.out.println("MSG " + AppRunner.visibleTexts(main));
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        AppRunner.idle();
        AppRunner.screenshot(main, new File("target/explore/mine.png"));
        System.out.println("MINE " + AppRunner.visibleTexts(main));
        runner.stop();
    }
}
