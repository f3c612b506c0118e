/*
 * The callbacks through which a player reports its data loading. CDPLottiePlayer turns onDataReady
 * into success and onDataFailed into failure.
 */
package com.mpaas.mobile.beehive.lottie.player;

/** Hears how a player's data loads. */
public interface ILottieDataStatus {

    /** The JSON is loaded, but its variables wait for values (fillVariableValue). */
    void onDataLoadReady();

    void onDataReady();

    void onDataFailed(String errMsg);
}
