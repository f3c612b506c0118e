// Stand-in for the mobile framework's behaviour event: what was done (seed id, params) and its
// extra parameters.
package com.alipay.mobile.common.logging.api.behavor;

import java.util.Map;

public class Behavor {

    private String mSeedID;
    private String mBehaviourPro;
    private String mParam1;
    private String mParam2;
    private Map<String, String> mExtParam;

    public void setSeedID(String seedID) {
        mSeedID = seedID;
    }

    public void setBehaviourPro(String behaviourPro) {
        mBehaviourPro = behaviourPro;
    }

    public void setParam1(String param1) {
        mParam1 = param1;
    }

    public void setParam2(String param2) {
        mParam2 = param2;
    }

    public void setExtParam(Map<String, String> extParam) {
        mExtParam = extParam;
    }

    @Override
    public String toString() {
        return mSeedID + " " + mBehaviourPro + " " + mParam1 + " " + mParam2 + " " + mExtParam;
    }
}
