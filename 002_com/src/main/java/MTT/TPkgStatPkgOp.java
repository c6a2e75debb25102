/*
 * Holds sixteen tagged fields, 0 through 15: eleven strings, four ints and a list of long
 * timestamps. It can be filled field by field or through the full constructor, whose parameter
 * order matches tag order. writeTo omits every null string and a null list. readFrom reads the
 * tags in the same order and decodes the list against a shared one-element sample list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TPkgStatPkgOp extends JceStruct {
    public String pkgName = "";
    public String pkgVersion = "";
    public int opType = 0;
    public int source = 0;
    public int position = 0;
    public int count = 0;
    /**
     * columnId is a String here, whereas TPkgStatAdvOp and TPkgStatColumnOp carry it as an int.
     */
    public String columnId = "";
    public String pageId = "";
    public String channel = "";
    public String sceneId = "";
    public String extra = "";
    /**
     * Unlike the strings it starts null, so by default tag 11 is not written at all.
     */
    public ArrayList<Long> timestamps = null;
    public String appId = "";
    public String apkId = "";
    public String reportInfo = "";
    public String pkgType = "";

    public TPkgStatPkgOp() {
    }

    /**
     * The timestamps list is stored by reference, so later changes to the caller's list show up in
     * what writeTo sends.
     */
    public TPkgStatPkgOp(String pkgName, String pkgVersion, int opType, int source, int position, int count, String columnId, String pageId, String channel, String sceneId, String extra, ArrayList<Long> timestamps, String appId, String apkId, String reportInfo, String pkgType) {
        this.pkgName = pkgName;
        this.pkgVersion = pkgVersion;
        this.opType = opType;
        this.source = source;
        this.position = position;
        this.count = count;
        this.columnId = columnId;
        this.pageId = pageId;
        this.channel = channel;
        this.sceneId = sceneId;
        this.extra = extra;
        this.timestamps = timestamps;
        this.appId = appId;
        this.apkId = apkId;
        this.reportInfo = reportInfo;
        this.pkgType = pkgType;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pkgName != null) {
            _os.write(pkgName, 0);
        }
        if (pkgVersion != null) {
            _os.write(pkgVersion, 1);
        }
        _os.write(opType, 2);
        _os.write(source, 3);
        _os.write(position, 4);
        _os.write(count, 5);
        if (columnId != null) {
            _os.write(columnId, 6);
        }
        if (pageId != null) {
            _os.write(pageId, 7);
        }
        if (channel != null) {
            _os.write(channel, 8);
        }
        if (sceneId != null) {
            _os.write(sceneId, 9);
        }
        if (extra != null) {
            _os.write(extra, 10);
        }
        // When the list is present it is written whole, and an empty list is still written as tag
        // 11.
        if (timestamps != null) {
            _os.write(timestamps, 11);
        }
        if (appId != null) {
            _os.write(appId, 12);
        }
        if (apkId != null) {
            _os.write(apkId, 13);
        }
        if (reportInfo != null) {
            _os.write(reportInfo, 14);
        }
        if (pkgType != null) {
            _os.write(pkgType, 15);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        pkgName = _is.read(pkgName, 0, false);
        pkgVersion = _is.read(pkgVersion, 1, false);
        opType = _is.read(opType, 2, false);
        source = _is.read(source, 3, false);
        position = _is.read(position, 4, false);
        count = _is.read(count, 5, false);
        columnId = _is.read(columnId, 6, false);
        pageId = _is.read(pageId, 7, false);
        channel = _is.read(channel, 8, false);
        sceneId = _is.read(sceneId, 9, false);
        extra = _is.read(extra, 10, false);
        // The single 0L element lets the stream see that the elements are Long, which erasure
        // hides at runtime. The sample is built once and shared by every instance.
        if (cache_timestamps == null) {
            ArrayList<Long> t_timestamps = new ArrayList<>();
            t_timestamps.add(0L);
            cache_timestamps = t_timestamps;
        }
        // The cast cannot be checked because of erasure, hence the suppression. The result is the
        // decoded list, or the current timestamps when tag 11 is absent.
        timestamps = (ArrayList<Long>) _is.read((Object) cache_timestamps, 11, false);
        appId = _is.read(appId, 12, false);
        apkId = _is.read(apkId, 13, false);
        reportInfo = _is.read(reportInfo, 14, false);
        pkgType = _is.read(pkgType, 15, false);
    }

    static ArrayList<Long> cache_timestamps;
}
