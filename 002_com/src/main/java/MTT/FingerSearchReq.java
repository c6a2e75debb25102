/*
 * Holds a guid, a text with its offset, surrounding text with its offset, four ints for left, top,
 * right and bottom, and a url and title, under tags 0 to 10. Strings are written when non-null and
 * ints always, and readFrom restores them in the same tag order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FingerSearchReq extends JceStruct {
    public String guid = "";
    public String text = "";
    public int textOffset = 0;
    public String surroundingText = "";
    public int surroundingOffset = 0;
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public String url = "";
    public String title = "";

    public FingerSearchReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (text != null) {
            _os.write(text, 1);
        }
        _os.write(textOffset, 2);
        if (surroundingText != null) {
            _os.write(surroundingText, 3);
        }
        _os.write(surroundingOffset, 4);
        // The four edge values are written as separate ints at tags 5 to 8, in left, top, right,
        // bottom order, and readFrom must read the same tags into the same fields.
        _os.write(left, 5);
        _os.write(top, 6);
        _os.write(right, 7);
        _os.write(bottom, 8);
        if (url != null) {
            _os.write(url, 9);
        }
        if (title != null) {
            _os.write(title, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Missing tags leave the current value, so a fresh instance yields "" for the strings and
        // 0 for the ints.
        guid = _is.read(guid, 0, false);
        text = _is.read(text, 1, false);
        textOffset = _is.read(textOffset, 2, false);
        surroundingText = _is.read(surroundingText, 3, false);
        surroundingOffset = _is.read(surroundingOffset, 4, false);
        left = _is.read(left, 5, false);
        top = _is.read(top, 6, false);
        right = _is.read(right, 7, false);
        bottom = _is.read(bottom, 8, false);
        url = _is.read(url, 9, false);
        title = _is.read(title, 10, false);
    }
}
