// Stand-in for the mobile framework's base of the host's common services (found with
// findServiceByInterface).
package com.alipay.mobile.framework.service;

public abstract class CommonService extends MicroService {
}
