// Stand-in for the location SDK's request options (the proxy passes none on).
package com.alipay.mobile.common.lbs;

public class LBSLocationRequest {
}
