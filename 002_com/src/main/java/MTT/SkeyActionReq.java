package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SkeyActionReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public ArrayList<FastLinkAction> actions = null;
    public int limitMode = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
