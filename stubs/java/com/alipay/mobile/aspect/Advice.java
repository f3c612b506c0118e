// Stand-in for the mobile framework's advice on a pointcut: it hears the framework's calls and
// executions of the pointcut's method, before, around and after them.
package com.alipay.mobile.aspect;

import android.util.Pair;

public interface Advice {

    void onCallBefore(String pointCut, Object targetPoint, Object[] args);

    Pair<Boolean, Object> onCallAround(String pointCut, Object targetPoint, Object[] args);

    void onCallAfter(String pointCut, Object targetPoint, Object[] args);

    void onExecutionBefore(String pointCut, Object thisPoint, Object[] args);

    Pair<Boolean, Object> onExecutionAround(String pointCut, Object thisPoint, Object[] args);

    void onExecutionAfter(String pointCut, Object thisPoint, Object[] args);
}
