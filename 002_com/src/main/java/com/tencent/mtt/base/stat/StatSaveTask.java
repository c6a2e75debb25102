/*
 * Writes one statistics snapshot to disk on whatever thread runs it: run picks a file slot from
 * the snapshot's index, encode turns the store into bytes and FileUtils.save writes them. The
 * order of writes in encode is the file format, so a reader must take the sections in exactly this
 * order.
 */
package com.tencent.mtt.base.stat;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Saves a snapshot of the statistics to its file slot (dataIndex mod 5), in the layout
 * StatDataManager.loadFromFiles reads: header, index, creation time, then each section as a
 * short count and, per item, a short length and the item's JCE bytes.
 */
public class StatSaveTask implements Runnable {
    /**
     * Only a reference is kept, so changes made to the store before the task runs end up in the
     * file.
     */
    private final StatStore2 mData;

    public StatSaveTask(StatStore2 data) {
        this.mData = data;
    }

    @Override
    public void run() {
        // The five slots are reused in turn: dataIndex 12 lands in slot 2 and replaces what
        // dataIndex 7 wrote there.
        File file = BrowserFileHelper.getWupDataFile(mData.dataIndex % 5);
        if (file == null) {
            return;
        }
        try {
            FileUtils.save(file, encode(mData));
        } catch (IOException ignored) {
            // the previous file stays as it was
        }
    }

    static byte[] encode(StatStore2 d) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(d.header);
        out.writeInt(d.dataIndex);
        out.writeLong(d.createTime);
        writeAll(out, d.totals.values());
        writeAll(out, d.domainPvs.values());
        writeAll(out, d.etPvs.values());
        writeAll(out, d.userBehaviors.values());
        // Login costs are plain ints, not JCE structs, so they get a count and then four bytes
        // each, with no per-item length.
        out.writeShort(d.loginTimeCosts.size());
        for (Integer cost : d.loginTimeCosts) {
            out.writeInt(cost);
        }
        writeAll(out, d.perfStats.values());
        writeAll(out, d.readPvs.values());
        writeAll(out, d.readOps.values());
        writeAll(out, d.articlePvs.values());
        writeAll(out, d.offlineInfos.values());
        writeAll(out, d.pkgOps.values());
        writeAll(out, d.columnOps.values());
        writeAll(out, d.advOps.values());
        writeAll(out, d.videoPlays);
        writeAll(out, d.statInfos.values());
        writeAll(out, d.lightAppActions.values());
        writeAll(out, d.commonApps);
        writeAll(out, d.yybReports.values());
        writeAll(out, d.contentPvs.values());
        writeAll(out, d.commDatas.values());
        out.flush();
        return bytes.toByteArray();
    }

    private static void writeAll(DataOutputStream out, Collection<? extends JceStruct> items) throws IOException {
        // writeShort keeps only the low 16 bits, so counts and item lengths read back intact only
        // up to 65535.
        out.writeShort(items.size());
        for (JceStruct item : items) {
            // A fresh stream per item gives each struct its own byte array, whose length goes
            // first so a reader can take each one alone.
            JceOutputStream jos = new JceOutputStream();
            item.writeTo(jos);
            byte[] b = jos.toByteArray();
            out.writeShort(b.length);
            out.write(b);
        }
    }
}
