// Stand-in for the mobile framework's class annotation: which product and jar a class belongs to.
package com.alipay.mobile.framework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface MpaasClassInfo {

    String ExportJarName();

    String Level();

    String Product();
}
