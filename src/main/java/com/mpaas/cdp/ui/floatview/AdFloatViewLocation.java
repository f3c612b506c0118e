/*
 * Turns a placement string into the float view's starting top and left margins in pixels. Strings
 * that are not buoy positions get the lower-right spot, and a buoy position outside the six listed
 * gets the lower-left.
 */
package com.mpaas.cdp.ui.floatview;

import com.mpaas.cdp.CdpAdPosition;

public class AdFloatViewLocation {

    /**
     * 顶部位置
     */
    public static int locationTop(int screenHeight, String location) {
        if (!CdpAdPosition.isBUOY(location)) {
            // Top, middle and bottom rows sit at 1/6, 1/2 and 5/6 of the height; on a 1920-pixel
            // screen that is 320, 960 and 1600.
            return (int) (screenHeight * 5 / 6.0);
        }
        CdpAdPosition position = CdpAdPosition.location(location);
        if(position == CdpAdPosition.FIRSTSCREENTOPRIGHT ||
                position == CdpAdPosition.FIRSTSCREENTOPLEFT){
            return  (int) (screenHeight * 1 / 6.0);
        } else  if(position == CdpAdPosition.FIRSTSCREENMIDDLERIGHT ||
                position == CdpAdPosition.FIRSTSCREENMIDDLELEFT){
            return  (int) (screenHeight * 1 / 2.0);
        }
        else  if(position == CdpAdPosition.FIRSTSCREENBOTTOMRIGHT ||
                position == CdpAdPosition.FIRSTSCREENBOTTOMLEFT){
            return  (int) (screenHeight * 5 / 6.0);
        }

        return (int) (screenHeight * 5 / 6.0);
    }


    /**
     * 左侧位置
     */
    public static int locationLeft(int screenWidth, int floatViewWidth, String location) {
        if (!CdpAdPosition.isBUOY(location)) {
            // Right-side placements align the view's right edge with the screen edge: a screen
            // 1080 wide with a 144 view gives 936.
            return screenWidth - floatViewWidth;
        }
        CdpAdPosition position = CdpAdPosition.location(location);
        if(position == CdpAdPosition.FIRSTSCREENTOPRIGHT  ||
                position == CdpAdPosition.FIRSTSCREENMIDDLERIGHT ||
                position == CdpAdPosition.FIRSTSCREENBOTTOMRIGHT){
            return screenWidth - floatViewWidth;
        } else if(position == CdpAdPosition.FIRSTSCREENTOPLEFT  ||
                position == CdpAdPosition.FIRSTSCREENMIDDLELEFT ||
                position == CdpAdPosition.FIRSTSCREENBOTTOMLEFT){
            return 0;
        }
        return 0;
    }

}
