// Stand-in for the mobile framework's transport response.
package com.alipay.mobile.common.transport;

public class Response {
}
