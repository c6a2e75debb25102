package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateChapterRsp extends JceStruct {
    public int result = 0;
    public ArrayList<Integer> serialIds = null;
    public long updateTime = 0L;
    public int anchorCount = 0;
    public Anchor matchedAnchor = null;
    public ArrayList<BookSerial> serials = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
