package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPRecordingConfigInfo;
import com.caltenex.ble.conn.bean.CRPRecordingStateInfo;
import com.caltenex.ble.conn.bean.CRPRecordingStorageInfo;

import java.util.List;

/**
 * Receives the voice recording replies: stream switch, deletions, transfer state, stream bytes,
 * the file list, the config, the state and the storage info.
 */
public interface CRPRecordingListener {

    void onStreamSwitchState(boolean enable);

    void onDeleteResult(boolean success, String filename);

    void onTransState(boolean transferring, String filename);

    void onRecordingStream(byte[] data);

    void onRecordingFileList(List<String> fileList);

    void onRecordingLimitChanged(CRPRecordingConfigInfo configInfo);

    void onRecordingStateChanged(CRPRecordingStateInfo stateInfo);

    void onRecordingStorageInfo(CRPRecordingStorageInfo storageInfo);
}
