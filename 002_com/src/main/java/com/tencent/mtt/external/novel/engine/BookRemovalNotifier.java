package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.model.NovelBook;

/**
 * Told when the shelf table drops a book by itself (the oldest of the books added without asking,
 * once there are 20): the book then leaves the shelf held in memory too.
 */
public class BookRemovalNotifier {
    private static BookRemovalNotifier instance;

    public static synchronized BookRemovalNotifier getInstance() {
        if (instance == null) {
            instance = new BookRemovalNotifier();
        }
        return instance;
    }

    public void notifyBookRemoved(NovelBook book) {
        if (book != null) {
            NovelBookshelfEngine.getInstance().removeFromShelf(book);
        }
    }
}
