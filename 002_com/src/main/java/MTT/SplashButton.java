/*
 * Describes one splash-screen button by its picture URL, x and y ints and a target URL, under JCE
 * tags 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SplashButton extends JceStruct {
    public String picUrl = "";
    public int x = 0;
    public int y = 0;
    public String url = "";

    public SplashButton() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (picUrl != null) {
            _os.write(picUrl, 0);
        }
        // x and y are always written, so a button at 0,0 still sends both tags.
        _os.write(x, 1);
        _os.write(y, 2);
        if (url != null) {
            _os.write(url, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        picUrl = _is.read(picUrl, 0, false);
        x = _is.read(x, 1, false);
        y = _is.read(y, 2, false);
        url = _is.read(url, 3, false);
    }
}
