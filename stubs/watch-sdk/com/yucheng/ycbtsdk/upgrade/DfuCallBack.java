/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): the steps of a firmware upgrade. */
package com.yucheng.ycbtsdk.upgrade;

public interface DfuCallBack {
    void progress(int progress);

    void success();

    void failed(String message);

    void disconnect();

    void onNeedReconnect(String address, boolean isNewAdv);

    void connecting();

    void connected();

    void latest();

    void error(String message);
}
