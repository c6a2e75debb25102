package com.tencent.mtt.external.novel.engine;

/** Told of every event of the novel engine (NovelTaskDispatcher), on the main thread. */
public interface NovelEngineListener {
    void onNovelEvent(NovelEngineEvent event);
}
