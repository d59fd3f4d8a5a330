/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): the reply to one call, code 0 on success. */
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleDataResponse {
    void onDataResponse(int code, float ratio, HashMap resultMap);
}
