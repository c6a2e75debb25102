package com.tencent.mtt.base.account.fastlink;

import java.util.ArrayList;

/**
 * Fast-link actions reported to the server in one request: the entries (also read as actions),
 * the kind of sync that sent them, and the account key of the session they were sent under.
 */
public class FastLinkBatch {
    public final ArrayList<ActionEntry> entries;
    public final ArrayList<ActionEntry> actions;
    public int type = 0;
    public String session;

    public FastLinkBatch(ArrayList<ActionEntry> entries) {
        this.entries = entries;
        this.actions = entries;
    }
}
