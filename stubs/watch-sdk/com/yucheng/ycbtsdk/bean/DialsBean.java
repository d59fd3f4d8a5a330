/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): one watch face on the watch. */
package com.yucheng.ycbtsdk.bean;

public class DialsBean {
    public int dialplateId;
    public int dialVersion;
    public int blockNumber;
    public boolean isCanDelete;

    public DialsBean(int dialplateId, int dialVersion, int blockNumber, boolean isCanDelete) {
        this.dialplateId = dialplateId;
        this.dialVersion = dialVersion;
        this.blockNumber = blockNumber;
        this.isCanDelete = isCanDelete;
    }
}
