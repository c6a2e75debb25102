/*
 * Holds the title, price, URL and original image of one shopping suggestion as raw byte arrays
 * under JCE tags 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShoppingSuggestInfo extends JceStruct {
    public byte[] title = null;
    public byte[] price = null;
    public byte[] url = null;
    public byte[] originalImage = null;

    public ShoppingSuggestInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // All four fields default to null, and each is written only when set, so a fresh object
        // writes no tags at all.
        if (title != null) {
            _os.write(title, 0);
        }
        if (price != null) {
            _os.write(price, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
        if (originalImage != null) {
            _os.write(originalImage, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.read(title, 0, false);
        price = _is.read(price, 1, false);
        url = _is.read(url, 2, false);
        originalImage = _is.read(originalImage, 3, false);
    }
}
