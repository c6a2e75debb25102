package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookMarkU extends JceStruct {
    public Unk__ iID = null;
    public Unk__ sTitle = null;
    public Unk__ sUrl = null;
    public Unk__ iParentId = null;
    public Unk__ iType = null;
    public Unk__ iOrder = null;
    public Unk__ iLastSyncTime = null;
    public Unk__ iPlat = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
