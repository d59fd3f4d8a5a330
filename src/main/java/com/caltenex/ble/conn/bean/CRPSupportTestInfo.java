/*
 * Pairs a list of flags for the supported hardware tests with the raw bytes they came from.
 * toString renders the bytes as hex via ByteUtils.byte2hex rather than the array's default
 * type-and-hash text.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.util.ByteUtils;

import java.util.List;

public class CRPSupportTestInfo {
    /**
     * 支持的硬件测试
     */
    private List<Boolean> list;

    /**
     * Stored by reference as passed in, so getRawBytes hands back the same array.
     */
    private byte[] rawBytes;

    public CRPSupportTestInfo(List<Boolean> list, byte[] rawBytes) {
        this.list = list;
        this.rawBytes = rawBytes;
    }

    @Override
    public String toString() {
        return "CRPSupportTestInfo{" +
                "list=" + list +
                ", rawBytes=" + ByteUtils.byte2hex(rawBytes) +
                '}';
    }

    public List<Boolean> getList() {
        return list;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public void setList(List<Boolean> list) {
        this.list = list;
    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }
}
