package com.tencent.mtt.external.novel.ui;

/**
 * The novel reader activity with a see-through window, used when the system finishes activities
 * as soon as they are left, so that the browser stays visible behind the reader while it opens.
 */
public class NovelContentActivityTransparentBg extends NovelContentActivity {
}
