package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLinkAction extends JceStruct {
    public FastLink link = null;
    public int type = 0;
    public FastLink prevLink = null;
    public FastLink app1 = null;
    public FastLink app2 = null;
    public int actionType = 0;
    public FastLink firstLink = null;
    public FastLink secondLink = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
