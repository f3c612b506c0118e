/*
 * Lets a host take over what happens when an ad is clicked; both methods get the space, the
 * clicked object in it and the action URL.
 */
package com.mpaas.cdp;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

/** A host's own handling of an ad's click action (CdpAdvertisementService.setActionExecutor). */
public interface ActionExecutor {

    /** Whether the host takes this action; then the module does not run it. */
    boolean interceptAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String actionUrl);

    int executeAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String actionUrl);
}
