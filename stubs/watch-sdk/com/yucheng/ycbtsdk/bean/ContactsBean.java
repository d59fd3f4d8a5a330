/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): one contact in the watch's phone book. */
package com.yucheng.ycbtsdk.bean;

public class ContactsBean {
    public short id;
    public String name;
    public String number;

    public ContactsBean(short id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }
}
