/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): live data the watch streams (heart rate, ECG, sport). */
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleRealDataResponse {
    void onRealDataResponse(int dataType, HashMap map);
}
