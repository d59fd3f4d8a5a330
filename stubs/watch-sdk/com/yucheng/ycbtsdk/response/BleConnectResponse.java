/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): a connection state code (see YCBTClient.connectState). */
package com.yucheng.ycbtsdk.response;

public interface BleConnectResponse {
    void onConnectResponse(int code);
}
