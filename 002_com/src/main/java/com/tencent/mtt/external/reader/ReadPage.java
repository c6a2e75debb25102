package com.tencent.mtt.external.reader;

import com.tencent.mtt.base.stat.StatManager3;

import java.util.HashMap;

/**
 * One file opened from the browser's file handling, reported as the "MTT_READER_OPEN" statistics
 * event: where it was opened from, the file and its extension, and what was done with it (action).
 */
public class ReadPage {
    public String fileExt = "";
    public int action;

    private int from;
    private String filePath = "";

    public void setFrom(int from) {
        this.from = from;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath == null ? "" : filePath;
    }

    public void report(boolean realTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", String.valueOf(from));
        params.put("path", filePath);
        params.put("ext", fileExt == null ? "" : fileExt);
        params.put("action", String.valueOf(action));
        StatManager3.getInstance().reportEvent("MTT_READER_OPEN", realTime, 0, 0, params, true);
    }
}
