package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetShoppingPriceInfoRsp extends JceStruct {
    public Unk__ priceTiled = null;
    public Unk__ trend = null;
    public Unk__ suggest = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
