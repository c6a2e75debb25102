/*
 * Answers a page's question about where the user stopped reading a book on the shelf. getHistory
 * takes either a plain address or a JSON object, scans the engine's visible shelf for the first
 * book that matches by id or by address, and returns that book's reading position as a JSON
 * string, or "" when nothing matches.
 */
package com.tencent.mtt.browser.jsbridge.api;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.model.NovelBook;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** x5mtt.novel(): where the user stopped reading a book on the shelf. */
public class NovelJsApi {
    private final JsBridgeHost host;
    private final String namespace;

    public NovelJsApi(JsBridgeHost host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    /**
     * The shelf book whose address or id the argument gives (a plain address, or {"url"} / {"bookId"}), as
     * {"bookId", "name", "serialId", "readSerialName", "readSerialUrl"}; "" when it is not on the shelf.
     */
    public String getHistory(String params) {
        String url = params;
        String bookId = null;
        // Only text that starts with "{" after trimming is parsed. A JSON argument replaces the
        // plain-address reading, and a missing key gives null, so {"bookId":"42"} leaves url null
        // and can match only by id.
        if (params != null && params.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(params);
                url = json.optString("url", null);
                bookId = json.optString("bookId", null);
            } catch (JSONException e) {
                return "";
            }
        }
        ArrayList<NovelBook> shelf = NovelBookshelfEngine.getInstance().visibleShelfItems;
        // The loop walks a copy of the shelf list, not the list itself.
        for (NovelBook book : new ArrayList<NovelBook>(shelf)) {
            // A book matches by equal bookId, or by an address equal to either its book url or its
            // readSerialUrl. A null or empty address never matches, so "" finds nothing.
            boolean match = (bookId != null && bookId.equals(book.bookId))
                    || (url != null && url.length() > 0 && (url.equals(book.url) || url.equals(book.readSerialUrl)));
            if (match) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("bookId", book.bookId);
                    json.put("name", book.name);
                    json.put("serialId", book.serialId);
                    json.put("readSerialName", book.readSerialName);
                    json.put("readSerialUrl", book.readSerialUrl);
                    return json.toString();
                } catch (JSONException e) {
                    return "";
                }
            }
        }
        // No shelf book matched, or the list was empty.
        return "";
    }
}
