/*
 * Describes one product with three byte-array fields at tags 0 to 2 and three String fields at
 * tags 3 to 5, written and read through JCE tagged streams. PriceTiled decodes lists of this type.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ProductInfo extends JceStruct {
    public byte[] name = null;
    public byte[] price = null;
    public byte[] url = null;
    public String storeLevel = "";
    public String commentNum = "";
    public String saleNum = "";

    public ProductInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null byte arrays are skipped. The Strings start as empty strings, so they are written
        // unless set to null.
        if (name != null) {
            _os.write(name, 0);
        }
        if (price != null) {
            _os.write(price, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
        if (storeLevel != null) {
            _os.write(storeLevel, 3);
        }
        if (commentNum != null) {
            _os.write(commentNum, 4);
        }
        if (saleNum != null) {
            _os.write(saleNum, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every tag is optional, so partial input leaves the remaining fields at their prior
        // values.
        name = _is.read(name, 0, false);
        price = _is.read(price, 1, false);
        url = _is.read(url, 2, false);
        storeLevel = _is.read(storeLevel, 3, false);
        commentNum = _is.read(commentNum, 4, false);
        saleNum = _is.read(saleNum, 5, false);
    }
}
