package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ProductInfo extends JceStruct {
    public byte[] name = null;
    public byte[] price = null;
    public byte[] url = null;
    public Unk__ storeLevel = null;
    public Unk__ commentNum = null;
    public Unk__ saleNum = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
