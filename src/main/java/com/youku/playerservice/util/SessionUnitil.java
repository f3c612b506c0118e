/*
 * Both ids start equal to one random UUID made at class load; newSession only returns a fresh id
 * and assigns neither field.
 */
package com.youku.playerservice.util;

import java.util.UUID;

/** The ids of the tracking sessions: the process's own, and the play's current one. */
public class SessionUnitil {
    public static String sessionId = newSession();
    public static String currentSession = sessionId;

    public static String newSession() {
        return UUID.randomUUID().toString();
    }
}
