/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: a file on the watch (a watch face). */
package com.jieli.jl_fatfs.model;

public class FatFile {
    public String name;

    public FatFile(String name) {
        this.name = name;
    }
}
