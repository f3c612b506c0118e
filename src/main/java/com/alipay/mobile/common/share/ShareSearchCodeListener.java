package com.alipay.mobile.common.share;

/** The host's listener of search-code shares; the share service keeps none. */
public interface ShareSearchCodeListener {
}
