/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): what the watch starts by itself; the map holds its
   dataType. */
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleDeviceToAppDataResponse {
    void onDataResponse(int code, HashMap map);
}
