// Stand-in for the push server's answer to a bind request, written from this app's callers.
package alipay.yunpushcore.rpc;

public class ResultPbPB {
    public boolean success;
    public String message;
}
