// Stand-in for the mobile framework's behaviour record: what a behaviour log event carries.
package com.alipay.mobile.common.logging.api.behavor;

import java.util.HashMap;
import java.util.Map;

public class Behavor {

    private String mBehaviourPro;
    private String mUserCaseID;
    private final Map<String, String> mExtParams = new HashMap<>();

    public void setBehaviourPro(String behaviourPro) {
        mBehaviourPro = behaviourPro;
    }

    public void setUserCaseID(String userCaseID) {
        mUserCaseID = userCaseID;
    }

    public void addExtParam(String key, String value) {
        mExtParams.put(key, value);
    }

    @Override
    public String toString() {
        return "behaviour=" + mBehaviourPro + " case=" + mUserCaseID + " ext=" + mExtParams;
    }
}
