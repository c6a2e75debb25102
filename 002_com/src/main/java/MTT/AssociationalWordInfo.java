/*
 * Describes one result entry: text fields, three ints and two nested structs, serialized as JCE
 * tags 0 to 13. writeTo leaves out null strings and null nested structs but always writes itemId,
 * score and count, so those three tags appear even when zero. readFrom decodes the same tags in
 * the same ascending order and uses shared static prototypes to know which nested type to build.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssociationalWordInfo extends JceStruct {
    public String word = "";
    public int itemId = 0;
    public String keyword = "";
    /**
     * Nested struct at tag 3; it starts null, so a fresh instance writes no tag 3 until a caller
     * sets it.
     */
    public AssStructData structData = null;
    public String url = "";
    public String subtitle = "";
    public String extraText = "";
    public String extraInfo = "";
    public int score = 0;
    public int count = 0;
    public String extraKey = "";
    public String extraValue = "";
    public String summary = "";
    public AssExtInfo extInfo = null;

    public AssociationalWordInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (word != null) {
            _os.write(word, 0);
        }
        _os.write(itemId, 1);
        if (keyword != null) {
            _os.write(keyword, 2);
        }
        if (structData != null) {
            _os.write(structData, 3);
        }
        if (url != null) {
            _os.write(url, 4);
        }
        if (subtitle != null) {
            _os.write(subtitle, 5);
        }
        if (extraText != null) {
            _os.write(extraText, 6);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 7);
        }
        _os.write(score, 8);
        _os.write(count, 9);
        if (extraKey != null) {
            _os.write(extraKey, 10);
        }
        if (extraValue != null) {
            _os.write(extraValue, 11);
        }
        if (summary != null) {
            _os.write(summary, 12);
        }
        if (extInfo != null) {
            _os.write(extInfo, 13);
        }
    }

    /**
     * Each read passes the field's current value as the fallback for an absent tag; for example, a
     * stream without tag 8 leaves score at 0 on a new instance.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        word = _is.read(word, 0, false);
        itemId = _is.read(itemId, 1, false);
        keyword = _is.read(keyword, 2, false);
        // The prototype is created on the first read by any instance and then reused to tell the
        // reader to decode tag 3 as AssStructData.
        if (cache_structData == null) {
            cache_structData = new AssStructData();
        }
        structData = (AssStructData) _is.read(cache_structData, 3, false);
        url = _is.read(url, 4, false);
        subtitle = _is.read(subtitle, 5, false);
        extraText = _is.read(extraText, 6, false);
        extraInfo = _is.read(extraInfo, 7, false);
        score = _is.read(score, 8, false);
        count = _is.read(count, 9, false);
        extraKey = _is.read(extraKey, 10, false);
        extraValue = _is.read(extraValue, 11, false);
        summary = _is.read(summary, 12, false);
        if (cache_extInfo == null) {
            cache_extInfo = new AssExtInfo();
        }
        extInfo = (AssExtInfo) _is.read(cache_extInfo, 13, false);
    }

    static AssStructData cache_structData;
    static AssExtInfo cache_extInfo;
}
