/*
 * One object serves as the contract and as both recorders, with both getters returning this, so
 * they share the uid field. Every method only writes to the log. The one-argument init belongs to
 * DataRecord and the four-argument one to ZhuGeRecord.
 */
package com.sysaren.linkme.lib.tracking;

import android.content.Context;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * 埋点实现：记录到日志
 */
public class LibTrackingContractImp implements ILibTrackingContract, ILibTrackingContract.DataRecord, ILibTrackingContract.ZhuGeRecord {

    /**
     * Empty until setUid, so earlier actions are logged with an empty uid column.
     */
    private String uid = "";

    @Override
    public DataRecord getDataRecord() {
        return this;
    }

    @Override
    public ZhuGeRecord getZhuGeRecord() {
        return this;
    }

    @Override
    public void init(Context context) {
        Lg.i("tracking init " + context.getPackageName());
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void recordAction(DataRecordType.Actions action, String msg) {
        // Tab-separated uid, action name and message.
        Lg.i("tracking " + uid + "\t" + action + "\t" + msg);
    }

    @Override
    public void init(Context context, String appKey, String channel, String uploadUrl) {
        Lg.i("zhuge init " + appKey + "\t" + channel + "\t" + uploadUrl);
    }
}
