/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): one device found by a scan. */
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

public interface BleScanResponse {
    void onScanResponse(int code, ScanDeviceBean bean);
}
