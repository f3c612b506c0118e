package com.alipay.mobile.beehive.video.listeners;

import com.youku.playerservice.PlayStatisticListener;

/** Ignores every statistic of the player service: a listener overrides what it wants. */
public class DefaultStatisticListener implements PlayStatisticListener {
}
