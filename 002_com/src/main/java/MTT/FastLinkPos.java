package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLinkPos extends JceStruct {
    public Unk__ id = null;
    public Unk__ packageName = null;
    public Unk__ title = null;
    public Unk__ page = null;
    public Unk__ row = null;
    public Unk__ column = null;
    public Unk__ folderPosition = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
