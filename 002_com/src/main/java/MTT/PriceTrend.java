/*
 * Carries one price-trend record as nine byte-array fields at tags 0 to 8 plus a String at tag 9,
 * encoded with the JCE tagged format. writeTo emits each non-null field with its tag, and readFrom
 * reads the same tags back. The tag numbers, not the field order, define the wire layout.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PriceTrend extends JceStruct {
    public byte[] siteName = null;
    public byte[] lastDay = null;
    public byte[] month = null;
    public byte[] highestPrice = null;
    public byte[] lowerPrice = null;
    public byte[] currentPrice = null;
    public byte[] type = null;
    public byte[] title = null;
    public byte[] productPrice = null;
    public String historyLowest = "";

    public PriceTrend() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Byte-array fields start as null and are then left out of the output entirely, not
        // written as empty arrays.
        if (siteName != null) {
            _os.write(siteName, 0);
        }
        if (lastDay != null) {
            _os.write(lastDay, 1);
        }
        if (month != null) {
            _os.write(month, 2);
        }
        if (highestPrice != null) {
            _os.write(highestPrice, 3);
        }
        if (lowerPrice != null) {
            _os.write(lowerPrice, 4);
        }
        if (currentPrice != null) {
            _os.write(currentPrice, 5);
        }
        if (type != null) {
            _os.write(type, 6);
        }
        if (title != null) {
            _os.write(title, 7);
        }
        if (productPrice != null) {
            _os.write(productPrice, 8);
        }
        if (historyLowest != null) {
            _os.write(historyLowest, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read passes the current value as the fallback. A tag absent from the input
        // therefore leaves the field as it was, for example null for siteName on a fresh object.
        siteName = _is.read(siteName, 0, false);
        lastDay = _is.read(lastDay, 1, false);
        month = _is.read(month, 2, false);
        highestPrice = _is.read(highestPrice, 3, false);
        lowerPrice = _is.read(lowerPrice, 4, false);
        currentPrice = _is.read(currentPrice, 5, false);
        type = _is.read(type, 6, false);
        title = _is.read(title, 7, false);
        productPrice = _is.read(productPrice, 8, false);
        // historyLowest is the only String here. When tag 9 is missing it keeps its initial empty
        // string.
        historyLowest = _is.read(historyLowest, 9, false);
    }
}
