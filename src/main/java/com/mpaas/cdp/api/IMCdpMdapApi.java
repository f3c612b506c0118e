/*
 * Four entry points, one for each kind of record: page opens, named events, clicks and exposures,
 * each carried in a Behavor.
 */
package com.mpaas.cdp.api;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

/** Behaviour logging of the module's events. */
public interface IMCdpMdapApi {

    void openPage(Behavor behavor);

    void event(String type, Behavor behavor);

    void click(Behavor behavor);

    void exposure(Behavor behavor);
}
