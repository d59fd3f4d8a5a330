/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: the watch's alarm list and its version. */
package com.jieli.jl_rcsp.model.device;

import java.util.List;

public class AlarmListInfo {
    public List<AlarmBean> alarmBeans;
    public int version;

    public AlarmListInfo(List<AlarmBean> alarmBeans, int version) {
        this.alarmBeans = alarmBeans;
        this.version = version;
    }
}
