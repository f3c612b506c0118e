// Stand-in for the multimedia SDK's answer to an image load: the path and a result code.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageDownloadRsp {

    public enum Code {
        SUC(0), PARAM_ERROR(1), LOAD_FAILED(2);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static class RetMsg {
        private final Code code;

        RetMsg(Code code) {
            this.code = code;
        }

        public Code getCode() {
            return code;
        }
    }

    private final String path;
    private final RetMsg retmsg;

    public APImageDownloadRsp(String path, Code code) {
        this.path = path;
        this.retmsg = new RetMsg(code);
    }

    public RetMsg getRetmsg() {
        return retmsg;
    }

    @Override
    public String toString() {
        return "APImageDownloadRsp{path=" + path + ", code=" + retmsg.code + "}";
    }
}
