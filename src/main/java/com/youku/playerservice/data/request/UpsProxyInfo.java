package com.youku.playerservice.data.request;

/** The proxy a UPS request went through; the request here goes straight to its server, so it holds nothing. */
public class UpsProxyInfo {
}
