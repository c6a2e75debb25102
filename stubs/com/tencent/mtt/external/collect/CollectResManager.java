// Stand-in for the favourites plug-in jar (com.tencent.mtt.collect.jar): the resource table the host hands it.
package com.tencent.mtt.external.collect;

import com.tencent.mtt.external.collect.inhost.ICollectResManager;

public class CollectResManager implements ICollectResManager {
    private static CollectResManager instance;
    private int[] resIds = new int[0];

    public static synchronized CollectResManager getInstance() {
        if (instance == null) {
            instance = new CollectResManager();
        }
        return instance;
    }

    public void initRes(int[] integers) {
        resIds = integers != null ? integers : new int[0];
    }

    /** The host's resource id at position index of the table, 0 when there is none. */
    public int getResId(int index) {
        return index >= 0 && index < resIds.length ? resIds[index] : 0;
    }
}
