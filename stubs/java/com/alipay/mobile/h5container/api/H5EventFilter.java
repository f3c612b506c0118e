// Stand-in for the H5 container's event filter: the set of JSAPI actions a plugin handles.
package com.alipay.mobile.h5container.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class H5EventFilter {

    private final Set<String> mActions = new LinkedHashSet<>();

    public void addAction(String action) {
        mActions.add(action);
    }

    boolean hasAction(String action) {
        return mActions.contains(action);
    }
}
