/*
 * Holds width and height as two ints at tags 0 and 1, both always written. A reader missing either
 * tag keeps the current value, which is 0 on a new instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ThumbInfo extends JceStruct {
    public int width = 0;
    public int height = 0;

    public ThumbInfo() {
    }

    public ThumbInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(width, 0);
        _os.write(height, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        width = _is.read(width, 0, false);
        height = _is.read(height, 1, false);
    }
}
