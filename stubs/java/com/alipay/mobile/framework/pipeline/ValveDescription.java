// Stand-in for the mobile framework's valve description: a Runnable run in a named pipeline (the
// framework's start stages) on a thread of the given name; lower weights run first.
package com.alipay.mobile.framework.pipeline;

import com.alipay.mobile.framework.MicroDescription;

public class ValveDescription extends MicroDescription<ValveDescription> {

    private String mPipelineName;
    private String mThreadName;
    private int mWeight;

    public String getPipelineName() {
        return mPipelineName;
    }

    public void setPipelineName(String pipelineName) {
        mPipelineName = pipelineName;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public void setThreadName(String threadName) {
        mThreadName = threadName;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }
}
