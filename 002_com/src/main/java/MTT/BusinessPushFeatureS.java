package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BusinessPushFeatureS extends JceStruct {
    public int a = 0;
    public int c = 0;
    public Unk__ b = null;
    public int d = 0;
    public String e = "";
    public Unk__ g = null;
    public Unk__ f = null;
    public int h = 0;
    public int i = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
