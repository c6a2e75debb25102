package com.tencent.mtt.external.novel.model;

public class ChapterContent {
}
