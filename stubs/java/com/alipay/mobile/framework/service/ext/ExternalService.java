// Stand-in for the mobile framework's base of the services that modules offer (found with
// getExtServiceByInterface, or findServiceByInterface).
package com.alipay.mobile.framework.service.ext;

import com.alipay.mobile.framework.service.MicroService;

public abstract class ExternalService extends MicroService {
}
