/*
 * Records CDP behavior events straight through the logging framework's behavior logger. openPage,
 * event and exposure are logged as named events, and click uses the logger's click method. The
 * static version check lets the provider choose between this class and the other mdap
 * implementation.
 */
package com.mpaas.cdp.iml;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.mpaas.cdp.api.IMCdpMdapApi;

import java.lang.reflect.Method;

public class NoMPaasMdapApi implements IMCdpMdapApi {
    @Override
    public void openPage(Behavor behavor) {
        LoggerFactory.getBehavorLogger().event("openPage", behavor);
    }

    @Override
    public void event(String type, Behavor behavor) {
        // The type argument is not used; every call is logged under the name "event".
        LoggerFactory.getBehavorLogger().event("event", behavor);
    }

    @Override
    public void click(Behavor behavor) {
        LoggerFactory.getBehavorLogger().click(behavor);
    }

    @Override
    public void exposure(Behavor behavor) {
        LoggerFactory.getBehavorLogger().event("exposure", behavor);
    }


    /**
     * Returns true only when the MpaasLogger class loads and the runtime logger's class has a
     * public behavior method taking Behavor, BizType, String and String. Any failure along the
     * way, such as ClassNotFoundException or NoSuchMethodException, is caught and yields false.
     */
    public static boolean isNewMapVersion() {
        try {

            Class cls = Class.forName("com.alipay.mobile.common.logging.api.behavior.MpaasLogger");
            if (cls != null) {
                Method behaviorMethod = LoggerFactory.getMpaasLogger().getClass().getMethod("behavior",
                        new Class[]{Behavor.class, BizType.class, String.class, String.class});
                if (behaviorMethod != null)
                    return true;

            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Prints the result of the version check.
     */
    public static void main(String[] args) {
        System.out.print(isNewMapVersion());
    }
}
