// Stand-in for the player service's developer switches (set from a hidden menu); none is set here.
package com.youku.player.util;

public class PlayerEgg {
    private static final PlayerEgg INSTANCE = new PlayerEgg();

    public static PlayerEgg getInstance() {
        return INSTANCE;
    }

    public boolean isUseH265() {
        return false;
    }
}
