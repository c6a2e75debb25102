package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppData extends JceStruct {
    public LightAppInfo appInfo = null;
    public LightAppControl controlInfo = null;
    public LightAppExtra extraInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
