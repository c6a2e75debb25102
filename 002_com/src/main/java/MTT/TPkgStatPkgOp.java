package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TPkgStatPkgOp extends JceStruct {
    public int pkgName = 0;
    public int pkgVersion = 0;
    public int opType = 0;
    public int source = 0;
    public int position = 0;
    public String columnId = "";
    public String pageId = "";
    public String channel = "";
    public String sceneId = "";
    public String extra = "";
    public String appId = "";
    public String apkId = "";
    public String reportInfo = "";
    public String pkgType = "";
    public int count = 0;
    public ArrayList<Long> timestamps = null;

    public TPkgStatPkgOp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(pkgName, 0);
        _os.write(pkgVersion, 1);
        _os.write(opType, 2);
        _os.write(source, 3);
        _os.write(position, 4);
        if (columnId != null) {
            _os.write(columnId, 5);
        }
        if (pageId != null) {
            _os.write(pageId, 6);
        }
        if (channel != null) {
            _os.write(channel, 7);
        }
        if (sceneId != null) {
            _os.write(sceneId, 8);
        }
        if (extra != null) {
            _os.write(extra, 9);
        }
        if (appId != null) {
            _os.write(appId, 10);
        }
        if (apkId != null) {
            _os.write(apkId, 11);
        }
        if (reportInfo != null) {
            _os.write(reportInfo, 12);
        }
        if (pkgType != null) {
            _os.write(pkgType, 13);
        }
        _os.write(count, 14);
        if (timestamps != null) {
            _os.write(timestamps, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pkgName = _is.read(pkgName, 0, false);
        pkgVersion = _is.read(pkgVersion, 1, false);
        opType = _is.read(opType, 2, false);
        source = _is.read(source, 3, false);
        position = _is.read(position, 4, false);
        columnId = _is.read(columnId, 5, false);
        pageId = _is.read(pageId, 6, false);
        channel = _is.read(channel, 7, false);
        sceneId = _is.read(sceneId, 8, false);
        extra = _is.read(extra, 9, false);
        appId = _is.read(appId, 10, false);
        apkId = _is.read(apkId, 11, false);
        reportInfo = _is.read(reportInfo, 12, false);
        pkgType = _is.read(pkgType, 13, false);
        count = _is.read(count, 14, false);
        if (cache_timestamps == null) {
            ArrayList<Long> t_timestamps = new ArrayList<>();
            t_timestamps.add(0L);
            cache_timestamps = t_timestamps;
        }
        timestamps = (ArrayList<Long>) _is.read((Object) cache_timestamps, 15, false);
    }

    static ArrayList<Long> cache_timestamps;
}
