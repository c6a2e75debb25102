/*
 * Combines a text body, serial info, pay info, a content key, a source url, a BookSerial and a
 * serial name as JCE tags 0 to 6. Every field is a reference, so writeTo emits only the non-null
 * ones. readFrom decodes the nested tags 1, 2, 3 and 5 through static prototypes created on first
 * use.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialContent extends JceStruct {
    public String content = "";
    public BookSerialInfo serialInfo = null;
    public ChapPayInfo payInfo = null;
    public BookSerialContentKey key = null;
    public String sourceUrl = "";
    /**
     * A BookSerial can appear both here at tag 5 and inside serialInfo at that struct's tag 2, so
     * one message may carry two separate BookSerial values.
     */
    public BookSerial serial = null;
    public String serialName = "";

    public BookSerialContent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (content != null) {
            _os.write(content, 0);
        }
        if (serialInfo != null) {
            _os.write(serialInfo, 1);
        }
        if (payInfo != null) {
            _os.write(payInfo, 2);
        }
        if (key != null) {
            _os.write(key, 3);
        }
        if (sourceUrl != null) {
            _os.write(sourceUrl, 4);
        }
        if (serial != null) {
            _os.write(serial, 5);
        }
        if (serialName != null) {
            _os.write(serialName, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        content = _is.read(content, 0, false);
        // Each prototype is created only while its static field is still null, so later reads skip
        // the allocation and reuse it.
        if (cache_serialInfo == null) {
            cache_serialInfo = new BookSerialInfo();
        }
        serialInfo = (BookSerialInfo) _is.read(cache_serialInfo, 1, false);
        if (cache_payInfo == null) {
            cache_payInfo = new ChapPayInfo();
        }
        payInfo = (ChapPayInfo) _is.read(cache_payInfo, 2, false);
        if (cache_key == null) {
            cache_key = new BookSerialContentKey();
        }
        key = (BookSerialContentKey) _is.read(cache_key, 3, false);
        sourceUrl = _is.read(sourceUrl, 4, false);
        if (cache_serial == null) {
            cache_serial = new BookSerial();
        }
        serial = (BookSerial) _is.read(cache_serial, 5, false);
        serialName = _is.read(serialName, 6, false);
    }

    static BookSerialInfo cache_serialInfo;
    static ChapPayInfo cache_payInfo;
    static BookSerialContentKey cache_key;
    static BookSerial cache_serial;
}
