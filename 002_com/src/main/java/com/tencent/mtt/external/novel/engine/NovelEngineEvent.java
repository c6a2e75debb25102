package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.model.BookInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * One event of the novel engine, handed to every NovelEngineListener. type says what happened
 * (2 and 3 chapter content or download progress, 5 and 6 a chapter list, 13 chapters to fetch,
 * 16 a pay record, 20 the system config, 26 the pay config, 28 and 29 book-circle posts...);
 * success whether it worked. The other fields are the details of the types that set them.
 */
public class NovelEngineEvent {
    public boolean success;
    public int type;

    /** The offline download's command: 105 chapters added, 106, 107 an absolute position. */
    public int eventType;
    public String bookId = "";
    public int cpId;
    public Integer[] cpIds;
    public Object data;
    public Object extra;
    public String key;
    public int value;

    public int serialId;
    public int targetSerialId;
    public int serialIndex;
    public int serialCount;
    public int totalCount;
    public int limit;
    public int downloadedCount;
    public boolean finished;
    public boolean complete;
    public boolean completed;
    public boolean changed;
    public boolean reopen;
    public boolean forceUpdate;

    public int chapterId;
    public int queryChapterId;
    public int chapterIndex;
    public int chapterCount;
    public ArrayList<BookInfo> chapters;
    public int locatedChapter = -1;
    public int lastSerialId;
    public int lastSerialIndex;
    public String lastSerialName;
    public String lastChapterTitle;
    public int readCount;
    public int readPosition;
    public int contentCount;
    public Stack<Integer> pendingChapters;
    public Stack<Integer> positions;
    public boolean isLastBatch;
    public boolean fromServer;
    public boolean refreshed;
    public boolean backupFlag;
    public boolean payFlag;
    public int offlineTask;
    public int shelfMode;

    public int action;
    public int subCommand;
    public int requestCode;
    public int requestType;
    public int requestSource;
    public int requestTag;
    public int payRequestTag;
    public int midasRequestTag;
    public int resultCode;
    public String configVersion;
    public Map<Integer, Integer> postIndexMap;
    public Integer[] shelfDataTypes;
    public NovelTaskDispatcher.RequestState requestState;

    public NovelEngineEvent(boolean success, int type) {
        this.success = success;
        this.type = type;
    }
}
