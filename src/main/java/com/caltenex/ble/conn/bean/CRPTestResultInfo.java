/*
 * Pairs a list of test result flags with a list of raw byte arrays. toString joins each array's
 * hex form into one bracketed, comma-separated string.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.util.ByteUtils;

import java.util.List;

public class CRPTestResultInfo {
    private List<Boolean> list;

    private List<byte[]> rawList;

    public CRPTestResultInfo(List<Boolean> list, List<byte[]> rawList) {
        this.list = list;
        this.rawList = rawList;
    }

    @Override
    public String toString() {
        // Built by hand because List.toString on byte arrays would print type-and-hash text;
        // rawList must be non-null here. An empty list gives "[]", and two arrays give "[h1,h2]",
        // with a comma only between entries.
        StringBuilder rawSb = new StringBuilder("[");
        for (int i = 0; i < rawList.size(); i++) {
            rawSb.append(ByteUtils.byte2hex(rawList.get(i)));
            if(i != rawList.size() - 1){
                rawSb.append(",");
            }
        }
        rawSb.append("]");
        return "CRPTestResultInfo{" +
                "list=" + list +
                ", rawList=" + rawSb.toString() +
                '}';
    }

    public List<Boolean> getList() {
        return list;
    }

    public List<byte[]> getRawList() {
        return rawList;
    }

    public void setList(List<Boolean> list) {
        this.list = list;
    }

    public void setRawList(List<byte[]> rawList) {
        this.rawList = rawList;
    }
}
