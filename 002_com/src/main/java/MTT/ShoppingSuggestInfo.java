package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShoppingSuggestInfo extends JceStruct {
    public Unk__ title = null;
    public Unk__ price = null;
    public Unk__ url = null;
    public Unk__ originalImage = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
