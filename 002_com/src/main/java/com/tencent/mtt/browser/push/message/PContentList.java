/*
 * Content node that can hold children. It overrides the base child operations, which otherwise
 * throw.
 */
package com.tencent.mtt.browser.push.message;

import java.util.ArrayList;
import java.util.List;

public class PContentList extends PContent {
    private List<PContent> children;

    @Override
    public List<PContent> getChildren() {
        // Returns null until the first non-null child has been added.
        return this.children;
    }

    @Override
    public void addChild(PContent child) {
        // Null children are ignored. The list is created only on the first real add.
        if (child != null) {
            if (children == null) {
                children = new ArrayList<PContent>();
            }
            children.add(child);
        }
    }

}
