// Stand-in for the mobile framework's business types of a logged behaviour.
package com.alipay.mobile.common.logging.api;

public enum BizType {
    CDP
}
