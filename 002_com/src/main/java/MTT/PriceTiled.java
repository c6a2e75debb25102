/*
 * Serializes a list of ProductInfo entries under tag 0 in the JCE tagged binary format. writeTo
 * and readFrom use the same tag, so the two sides must agree on it for peers to decode the list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PriceTiled extends JceStruct {
    public ArrayList<ProductInfo> productInfoList = null;

    public PriceTiled() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (productInfoList != null) {
            _os.write(productInfoList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The static one-element list is built on the first decode and shared by every instance.
        // Its single ProductInfo tells the reader which element type to decode.
        if (cache_productInfoList == null) {
            ArrayList<ProductInfo> t_productInfoList = new ArrayList<>();
            t_productInfoList.add(new ProductInfo());
            cache_productInfoList = t_productInfoList;
        }
        // A missing tag 0 is not an error, because the required flag is false.
        productInfoList = (ArrayList<ProductInfo>) _is.read((Object) cache_productInfoList, 0, false);
    }

    static ArrayList<ProductInfo> cache_productInfoList;
}
