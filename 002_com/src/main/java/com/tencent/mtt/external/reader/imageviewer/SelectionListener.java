/*
 * Receives a new list of image paths while the viewer is open.
 */
package com.tencent.mtt.external.reader.imageviewer;

import java.util.LinkedList;

public interface SelectionListener {
    public void onImagesChanged(LinkedList<String> list);
}
