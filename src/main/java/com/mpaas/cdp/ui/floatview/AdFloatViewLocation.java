package com.mpaas.cdp.ui.floatview;

import com.mpaas.cdp.CdpAdPosition;

public class AdFloatViewLocation {

    /**
     * 顶部位置
     */
    public static int locationTop(int screenHeight, String location) {
        // Non-buoy locations use the bottom row. Example: height 1920 gives 1600.
        if (!CdpAdPosition.isBUOY(location)) {
            return (int) (screenHeight * 5 / 6.0);
        }
        CdpAdPosition positionCde = CdpAdPosition.location(location);
        if(positionCde == CdpAdPosition.FIRSTSCREENTOPRIGHT ||
                positionCde == CdpAdPosition.FIRSTSCREENTOPLEFT){
            // Top row at one sixth of the height. Example: 1920 gives 320. The middle row gives
            // 960.
            return  (int) (screenHeight * 1 / 6.0);
        } else  if(positionCde == CdpAdPosition.FIRSTSCREENMIDDLERIGHT ||
                positionCde == CdpAdPosition.FIRSTSCREENMIDDLELEFT){
            return  (int) (screenHeight * 1 / 2.0);
        }
        else  if(positionCde == CdpAdPosition.FIRSTSCREENBOTTOMRIGHT ||
                positionCde == CdpAdPosition.FIRSTSCREENBOTTOMLEFT){
            return  (int) (screenHeight * 5 / 6.0);
        }

        return (int) (screenHeight * 5 / 6.0);
    }


    /**
     * 左侧位置
     */
    public static int locationLeft(int screenWidth, int floatViewWidth, String location) {
        // Right-hand placement aligns the view's right edge with the screen. Example: 1080 − 144 =
        // 936. Buoy positions not listed fall to 0.
        if (!CdpAdPosition.isBUOY(location)) {
            return screenWidth - floatViewWidth;
        }
        CdpAdPosition positionCdp = CdpAdPosition.location(location);
        if(positionCdp == CdpAdPosition.FIRSTSCREENTOPRIGHT  ||
                positionCdp == CdpAdPosition.FIRSTSCREENMIDDLERIGHT ||
                positionCdp == CdpAdPosition.FIRSTSCREENBOTTOMRIGHT){
            return screenWidth - floatViewWidth;
        } else if(positionCdp == CdpAdPosition.FIRSTSCREENTOPLEFT  ||
                positionCdp == CdpAdPosition.FIRSTSCREENMIDDLELEFT ||
                positionCdp == CdpAdPosition.FIRSTSCREENBOTTOMLEFT){
            return 0;
        }
        return 0;
    }

}
