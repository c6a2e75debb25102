/*
 * Carries a map from string key to userBookDiscount as JCE tag 0; writeTo skips the tag when the
 * map is null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class getWenXueBookDiscountResp extends JceStruct {
    public Map<String, userBookDiscount> discounts = null;

    public getWenXueBookDiscountResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (discounts != null) {
            _os.write(discounts, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // A one-entry sample map shows the reader the key type (String) and value type
        // (userBookDiscount) to decode; it is built once and shared by all instances.
        if (cache_discounts == null) {
            HashMap<String, userBookDiscount> t_discounts = new HashMap<>();
            t_discounts.put("", new userBookDiscount());
            cache_discounts = t_discounts;
        }
        discounts = (Map<String, userBookDiscount>) _is.read((Object) cache_discounts, 0, false);
    }

    static Map<String, userBookDiscount> cache_discounts;
}
