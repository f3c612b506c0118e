// Stand-in for the mobile framework's transport request: what a callback hears about.
package com.alipay.mobile.common.transport;

public class Request {
}
