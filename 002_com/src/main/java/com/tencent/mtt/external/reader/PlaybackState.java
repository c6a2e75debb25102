package com.tencent.mtt.external.reader;

import com.tencent.mtt.base.stat.StatManager3;

import java.util.HashMap;

/**
 * What a reader (music player, archive viewer) did with one file, reported as the "MTT_READER"
 * statistics event: the file, where it was opened from, the reader's state and status, the error
 * code and how the file was decoded.
 */
public class PlaybackState {
    public int state;
    public int status;
    public int errorCode;
    public int type;
    public int decodeType;
    public int playerMode;
    public String version = "";
    public String extension = "";
    public String fileExt = "";

    private String path = "";
    private int fromWhere;
    private boolean completed;

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public void reportStat(boolean realTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("path", path);
        params.put("from", String.valueOf(fromWhere));
        params.put("state", String.valueOf(state));
        params.put("status", String.valueOf(status));
        params.put("error", String.valueOf(errorCode));
        params.put("type", String.valueOf(type));
        params.put("decode", String.valueOf(decodeType));
        params.put("mode", String.valueOf(playerMode));
        params.put("version", version);
        params.put("ext", fileExt.isEmpty() ? extension : fileExt);
        StatManager3.getInstance().reportEvent("MTT_READER", realTime, 0, 0, params, completed);
    }
}
