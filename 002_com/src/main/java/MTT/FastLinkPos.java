package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLinkPos extends JceStruct {
    public Unk__ id = null;
    public Unk__ packageName = null;
    public Unk__ title = null;
    public int page = 0;
    public int row = 0;
    public int column = 0;
    public int folderPosition = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
