// Stand-in for the mobile framework's pointcut registry: advice registered on a pointcut (a method
// signature such as "void com.alipay.mobile.framework.app.ui.BaseActivity.onResume()") hears when
// the framework's code runs it; the framework's activities tell it after their onResume.
package com.alipay.mobile.aspect;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameworkPointCutManager {

    private static final FrameworkPointCutManager INSTANCE = new FrameworkPointCutManager();

    private final Map<String, List<Advice>> mAdvices = new ConcurrentHashMap<>();

    public static FrameworkPointCutManager getInstance() {
        return INSTANCE;
    }

    public void registerPointCutAdvice(String[] pointCuts, Advice advice) {
        for (String pointCut : pointCuts) {
            mAdvices.computeIfAbsent(pointCut, key -> new CopyOnWriteArrayList<>()).add(advice);
        }
    }

    /** The pointcut's method has run on thisPoint with the args: its advices hear it. */
    public void onExecutionAfter(String pointCut, Object thisPoint, Object[] args) {
        List<Advice> advices = mAdvices.get(pointCut);
        if (advices != null) {
            for (Advice advice : advices) {
                advice.onExecutionAfter(pointCut, thisPoint, args);
            }
        }
    }
}
