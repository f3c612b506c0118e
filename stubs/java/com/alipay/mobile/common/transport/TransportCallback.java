// Stand-in for the mobile framework's transport callback: what a request's caller hears, in order
// onPreExecute, onProgressUpdate (a fraction), then one of onPostExecute, onFailed or onCancelled.
package com.alipay.mobile.common.transport;

public interface TransportCallback {

    void onCancelled(Request request);

    void onPreExecute(Request request);

    void onPostExecute(Request request, Response response);

    void onProgressUpdate(Request request, double percent);

    void onFailed(Request request, int code, String msg);
}
