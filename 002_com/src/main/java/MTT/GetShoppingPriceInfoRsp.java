/*
 * Bundles three optional nested structs, PriceTiled, PriceTrend and ShoppingSuggest, at tags 0, 1
 * and 2. writeTo emits only the non-null ones, so a response with just trend set holds only tag 1.
 * readFrom decodes each struct through its own static prototype.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetShoppingPriceInfoRsp extends JceStruct {
    public PriceTiled priceTiled = null;
    public PriceTrend trend = null;
    public ShoppingSuggest suggest = null;

    public GetShoppingPriceInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (priceTiled != null) {
            _os.write(priceTiled, 0);
        }
        if (trend != null) {
            _os.write(trend, 1);
        }
        if (suggest != null) {
            _os.write(suggest, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each prototype is created lazily and kept in a static field. The three null checks run
        // on every read, but each allocates only once.
        if (cache_priceTiled == null) {
            cache_priceTiled = new PriceTiled();
        }
        priceTiled = (PriceTiled) _is.read(cache_priceTiled, 0, false);
        if (cache_trend == null) {
            cache_trend = new PriceTrend();
        }
        trend = (PriceTrend) _is.read(cache_trend, 1, false);
        if (cache_suggest == null) {
            cache_suggest = new ShoppingSuggest();
        }
        suggest = (ShoppingSuggest) _is.read(cache_suggest, 2, false);
    }

    static PriceTiled cache_priceTiled;
    static PriceTrend cache_trend;
    static ShoppingSuggest cache_suggest;
}
