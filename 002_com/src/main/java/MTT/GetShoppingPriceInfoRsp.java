package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetShoppingPriceInfoRsp extends JceStruct {
    public PriceTiled priceTiled = null;
    public PriceTrend trend = null;
    public ShoppingSuggest suggest = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
