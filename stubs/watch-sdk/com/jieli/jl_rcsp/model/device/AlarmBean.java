/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: one alarm in one of the watch's slots. */
package com.jieli.jl_rcsp.model.device;

public class AlarmBean {
    public byte index;
    public byte hour;
    public byte min;
    public String name;
    public String bellName;
    public byte repeatMode;
    public boolean isOpen;
    public int version;
}
