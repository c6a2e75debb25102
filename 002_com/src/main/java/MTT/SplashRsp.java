/*
 * Splash response made of condition and picture md5 strings, inline picture bytes, effect and
 * invalid times, a byte showSecond, an int showNum, a picture URL and a list of SplashButton
 * entries, serialized under JCE tags 0 to 8. writeTo omits null references. readFrom reads each
 * tag as optional and decodes the button list through a shared prototype.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SplashRsp extends JceStruct {
    public String condMd5 = "";
    public String picMd5 = "";
    public byte[] picData = null;
    public int effectTime = 0;
    public int invalidTime = 0;
    /**
     * A byte, so its values range from -128 to 127.
     */
    public byte showSecond = (byte) 0;
    public int showNum = 0;
    public String picUrl = "";
    public ArrayList<SplashButton> buttons = null;

    public SplashRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (condMd5 != null) {
            _os.write(condMd5, 0);
        }
        if (picMd5 != null) {
            _os.write(picMd5, 1);
        }
        if (picData != null) {
            _os.write(picData, 2);
        }
        _os.write(effectTime, 3);
        _os.write(invalidTime, 4);
        _os.write(showSecond, 5);
        _os.write(showNum, 6);
        if (picUrl != null) {
            _os.write(picUrl, 7);
        }
        if (buttons != null) {
            _os.write(buttons, 8);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        condMd5 = _is.read(condMd5, 0, false);
        picMd5 = _is.read(picMd5, 1, false);
        picData = _is.read(picData, 2, false);
        effectTime = _is.read(effectTime, 3, false);
        invalidTime = _is.read(invalidTime, 4, false);
        showSecond = _is.read(showSecond, 5, false);
        showNum = _is.read(showNum, 6, false);
        picUrl = _is.read(picUrl, 7, false);
        // The button prototype list is built only on first use, after the scalar fields are read.
        // Its single element just tells the stream the element type.
        if (cache_buttons == null) {
            ArrayList<SplashButton> t_buttons = new ArrayList<>();
            t_buttons.add(new SplashButton());
            cache_buttons = t_buttons;
        }
        buttons = (ArrayList<SplashButton>) _is.read((Object) cache_buttons, 8, false);
    }

    static ArrayList<SplashButton> cache_buttons;
}
