package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShoppingSuggestInfo extends JceStruct {
    public byte[] title = null;
    public byte[] price = null;
    public byte[] url = null;
    public byte[] originalImage = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
