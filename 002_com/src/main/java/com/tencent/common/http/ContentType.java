/*
 * Holds a MIME type split into type and subtype, plus an optional charset; it is parsed from a
 * Content-Type header and printed back in the same form.
 */
package com.tencent.common.http;

/** A response's MIME type ("type/subtype") and character encoding. */
public class ContentType {
    public String mType;
    public String mSubType;
    public String mEncoding;

    public ContentType(String type, String subType, String encoding) {
        this.mType = type;
        this.mSubType = subType;
        this.mEncoding = encoding;
    }

    /** Parses a Content-Type header such as "text/html; charset=utf-8"; null for null. */
    public static ContentType parse(String header) {
        if (header == null) {
            return null;
        }
        String[] parts = header.split(";");
        // The limit of 2 keeps any later slashes in the subtype; a value with no slash leaves
        // mSubType null.
        String[] mime = parts[0].trim().split("/", 2);
        String encoding = null;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.toLowerCase(java.util.Locale.US).startsWith("charset=")) {
                // The "charset=" prefix is matched in any case and quotes are removed, so
                // charset="UTF-8" gives UTF-8; a later charset parameter overrides an earlier one.
                encoding = p.substring(8).replace("\"", "").trim();
            }
        }
        return new ContentType(mime[0], mime.length > 1 ? mime[1] : null, encoding);
    }

    @Override
    public String toString() {
        return mType + (mSubType == null ? "" : "/" + mSubType) + (mEncoding == null ? "" : "; charset=" + mEncoding);
    }
}
