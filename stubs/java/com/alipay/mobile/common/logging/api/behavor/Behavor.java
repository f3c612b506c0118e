// Stand-in for the mobile framework's behaviour record: what a behaviour log event carries.
package com.alipay.mobile.common.logging.api.behavor;

import java.util.HashMap;
import java.util.Map;

public class Behavor {

    private String mSeedID;
    private String mUserCaseID;
    private String mParam1;
    private String mParam2;
    private String mParam3;
    private String mBehaviourPro;
    private int mLoggerLevel;
    private Map<String, String> mExtParams = new HashMap<>();

    public void setSeedID(String seedID) {
        mSeedID = seedID;
    }

    public void setUserCaseID(String userCaseID) {
        mUserCaseID = userCaseID;
    }

    public void setParam1(String param1) {
        mParam1 = param1;
    }

    public void setParam2(String param2) {
        mParam2 = param2;
    }

    public void setParam3(String param3) {
        mParam3 = param3;
    }

    public void addExtParam(String key, String value) {
        mExtParams.put(key, value);
    }

    /** The extra parameters; what is put in the map is logged too. */
    public Map<String, String> getExtParams() {
        return mExtParams;
    }

    /** The product the event belongs to. */
    public void setBehaviourPro(String behaviourPro) {
        mBehaviourPro = behaviourPro;
    }

    /** How important the event is (1 the most). */
    public void setLoggerLevel(int loggerLevel) {
        mLoggerLevel = loggerLevel;
    }

    /** Takes the caller's map: what it puts there later is logged too. */
    public void setExtParam(Map<String, String> extParams) {
        mExtParams = extParams;
    }

    @Override
    public String toString() {
        return "seed=" + mSeedID + " pro=" + mBehaviourPro + " case=" + mUserCaseID + " params=" + mParam1 + "," + mParam2 + "," + mParam3
                + " level=" + mLoggerLevel + " ext=" + mExtParams;
    }
}
