/*
 * Tips response with eleven fields at tags 0 to 10: two result codes, then title, tip type and
 * text, flags, URL, content and action text. Ints are always written and null strings skipped. The
 * field order in writeTo and readFrom must stay in step with the peer's tag numbers.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NativeTipsRsp extends JceStruct {
    public int result = 0;
    public int retCode = 0;
    public String title = "";
    public int tipType = 0;
    public String tipText = "";
    public int enableFlag = 0;
    public String url = "";
    public int tipsType = 0;
    public int subType = 0;
    public String content = "";
    public String actionText = "";

    public NativeTipsRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        // result and retCode are distinct tags 0 and 1. Both default to 0, so on read a missing
        // tag cannot be told apart from a sent 0.
        _os.write(retCode, 1);
        if (title != null) {
            _os.write(title, 2);
        }
        _os.write(tipType, 3);
        if (tipText != null) {
            _os.write(tipText, 4);
        }
        _os.write(enableFlag, 5);
        if (url != null) {
            _os.write(url, 6);
        }
        // tipType at tag 3 and tipsType at tag 7 are separate fields despite their similar names,
        // and their tags must stay apart.
        _os.write(tipsType, 7);
        _os.write(subType, 8);
        if (content != null) {
            _os.write(content, 9);
        }
        if (actionText != null) {
            _os.write(actionText, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        retCode = _is.read(retCode, 1, false);
        title = _is.read(title, 2, false);
        tipType = _is.read(tipType, 3, false);
        tipText = _is.read(tipText, 4, false);
        enableFlag = _is.read(enableFlag, 5, false);
        url = _is.read(url, 6, false);
        tipsType = _is.read(tipsType, 7, false);
        subType = _is.read(subType, 8, false);
        content = _is.read(content, 9, false);
        actionText = _is.read(actionText, 10, false);
    }
}
