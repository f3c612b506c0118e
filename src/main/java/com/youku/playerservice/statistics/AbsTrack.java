package com.youku.playerservice.statistics;

/** The base of the tracker of one play (Track). */
public abstract class AbsTrack {
}
