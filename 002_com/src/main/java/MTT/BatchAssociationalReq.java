package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BatchAssociationalReq extends JceStruct {
    public Unk__ words = null;
    public Unk__ userAgent = null;
    public Unk__ maxWordCount = null;
    public Unk__ guid = null;
    public Unk__ maxResultCount = null;
    public Unk__ startIndex = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
