/*
 * Carries fifteen strings and one boolean as JCE tags 0 to 15, with writeTo and readFrom walking
 * the tags in the same ascending order. Most values, including picCount, picList and tagList, are
 * plain strings here, so any structure inside them is left to callers to parse.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BaseSummary extends JceStruct {
    public String siteId = "";
    public String id = "";
    public String title = "";
    public String sourceName = "";
    public String picCount = "";
    public String url = "";
    public String publishTime = "";
    public String coverImage = "";
    public String description = "";
    public String displayStyle = "";
    public String picList = "";
    public String tagList = "";
    public String flag = "";
    public String extra = "";
    public String extension = "";
    /**
     * Written at tag 15 on every call, since a primitive cannot be null; a false value is still
     * emitted.
     */
    public boolean highlighted = false;

    public BaseSummary() {
    }

    /**
     * Each string goes out only when it is non-null; for example, if description and flag are
     * null, tags 8 and 12 are absent and a reader keeps its own defaults for them.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (siteId != null) {
            _os.write(siteId, 0);
        }
        if (id != null) {
            _os.write(id, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        if (sourceName != null) {
            _os.write(sourceName, 3);
        }
        if (picCount != null) {
            _os.write(picCount, 4);
        }
        if (url != null) {
            _os.write(url, 5);
        }
        if (publishTime != null) {
            _os.write(publishTime, 6);
        }
        if (coverImage != null) {
            _os.write(coverImage, 7);
        }
        if (description != null) {
            _os.write(description, 8);
        }
        if (displayStyle != null) {
            _os.write(displayStyle, 9);
        }
        if (picList != null) {
            _os.write(picList, 10);
        }
        if (tagList != null) {
            _os.write(tagList, 11);
        }
        if (flag != null) {
            _os.write(flag, 12);
        }
        if (extra != null) {
            _os.write(extra, 13);
        }
        if (extension != null) {
            _os.write(extension, 14);
        }
        _os.write(highlighted, 15);
    }

    /**
     * All sixteen reads are optional, so a stream holding only tags 0 and 2 still decodes and
     * leaves the other fields at their current values.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        siteId = _is.read(siteId, 0, false);
        id = _is.read(id, 1, false);
        title = _is.read(title, 2, false);
        sourceName = _is.read(sourceName, 3, false);
        picCount = _is.read(picCount, 4, false);
        url = _is.read(url, 5, false);
        publishTime = _is.read(publishTime, 6, false);
        coverImage = _is.read(coverImage, 7, false);
        description = _is.read(description, 8, false);
        displayStyle = _is.read(displayStyle, 9, false);
        picList = _is.read(picList, 10, false);
        tagList = _is.read(tagList, 11, false);
        flag = _is.read(flag, 12, false);
        extra = _is.read(extra, 13, false);
        extension = _is.read(extension, 14, false);
        highlighted = _is.read(highlighted, 15, false);
    }
}
