/*
 * Serializes fifteen fields under JCE tags 0 to 14 in declaration order, mixing strings, ints and
 * one byte array. readFrom reads the same tags back as optional, passing each field's current
 * value as the fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppMsg extends JceStruct {
    public String picUrl = "";
    public int topType = 0;
    public int iconType = 0;
    public String iconData = "";
    public String content = "";
    public String url = "";
    public String replaceUrl = "";
    public int flags = 0;
    public String title = "";
    public int bigStyle = 0;
    public int openType = 0;
    public int resType = 0;
    public byte[] resData = null;
    public String text = "";
    public String shortcut = "";

    public AppMsg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each string and the byte array is written only when not null; the ints at tags 1, 2, 7
        // and 9 to 11 are always written.
        if (picUrl != null) {
            _os.write(picUrl, 0);
        }
        _os.write(topType, 1);
        _os.write(iconType, 2);
        if (iconData != null) {
            _os.write(iconData, 3);
        }
        if (content != null) {
            _os.write(content, 4);
        }
        if (url != null) {
            _os.write(url, 5);
        }
        if (replaceUrl != null) {
            _os.write(replaceUrl, 6);
        }
        _os.write(flags, 7);
        if (title != null) {
            _os.write(title, 8);
        }
        _os.write(bigStyle, 9);
        _os.write(openType, 10);
        _os.write(resType, 11);
        // resData is the only field that starts null, so a fresh AppMsg writes fourteen tags, 0 to
        // 11 and 13 to 14, and leaves out 12 until bytes are set.
        if (resData != null) {
            _os.write(resData, 12);
        }
        if (text != null) {
            _os.write(text, 13);
        }
        if (shortcut != null) {
            _os.write(shortcut, 14);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        picUrl = _is.read(picUrl, 0, false);
        topType = _is.read(topType, 1, false);
        iconType = _is.read(iconType, 2, false);
        iconData = _is.read(iconData, 3, false);
        content = _is.read(content, 4, false);
        url = _is.read(url, 5, false);
        replaceUrl = _is.read(replaceUrl, 6, false);
        flags = _is.read(flags, 7, false);
        title = _is.read(title, 8, false);
        bigStyle = _is.read(bigStyle, 9, false);
        openType = _is.read(openType, 10, false);
        resType = _is.read(resType, 11, false);
        // Tags 13 and 14 come after the byte array, so readFrom keeps the same ascending order as
        // writeTo.
        resData = _is.read(resData, 12, false);
        text = _is.read(text, 13, false);
        shortcut = _is.read(shortcut, 14, false);
    }
}
