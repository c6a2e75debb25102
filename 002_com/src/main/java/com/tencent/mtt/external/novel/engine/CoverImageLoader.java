package com.tencent.mtt.external.novel.engine;

public class CoverImageLoader {
}
