package com.alipay.mobile.common.share;

/** The host's interceptor of QR-code shares; the share service keeps none. */
public interface QRCodeShareInterceptor {
}
