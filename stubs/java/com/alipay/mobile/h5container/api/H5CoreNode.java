// Stand-in for the H5 container's node that events are sent to (a page).
package com.alipay.mobile.h5container.api;

public interface H5CoreNode {
}
