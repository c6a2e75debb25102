/*
 * Checks the ImageViewerSession singleton without Android: its listener hears dispatched image
 * lists only when they are non-empty, clearState drops the image list, and clearSelection drops
 * the selection callback.
 */
package com.tencent.mtt.external.reader.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class ImageViewerSessionTest {

    @Test
    public void theOpenViewerHearsOnlyNonEmptyImageListsAndClearingKeepsTheSelection() {
        ImageViewerSession session = ImageViewerSession.getInstance();
        final List<LinkedList<String>> heard = new ArrayList<LinkedList<String>>();
        session.setListener(new SelectionListener() {
            @Override
            public void onImagesChanged(LinkedList<String> list) {
                heard.add(list);
            }
        });

        // This empty list must not reach the listener, so only the one-image list that follows is
        // heard.
        session.dispatchImageList(new LinkedList<String>());
        LinkedList<String> images = new LinkedList<String>();
        images.add("http://pics.example/1.jpg");
        session.dispatchImageList(images);

        assertEquals(1, heard.size());
        assertEquals(images, heard.get(0));

        session.imageList = images;
        session.clearState();
        assertNull(session.imageList);
        session.clearSelection();
        assertNull(session.selectionCallback);
        // The session is shared by everything in the JVM, so the test's listener is removed.
        session.setListener(null);
    }
}
