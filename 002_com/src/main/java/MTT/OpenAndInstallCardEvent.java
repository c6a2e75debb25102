package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenAndInstallCardEvent extends JceStruct {
    public Unk__ url = null;
    public Unk__ cardId = null;
    public Unk__ cardName = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
