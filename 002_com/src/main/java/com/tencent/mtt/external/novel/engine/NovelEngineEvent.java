package com.tencent.mtt.external.novel.engine;

public class NovelEngineEvent {
    public boolean success;
    public int type;

    public NovelEngineEvent(boolean success, int type) {
        this.success = success;
        this.type = type;
    }
}
