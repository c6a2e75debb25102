package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookMarkU extends JceStruct {
    public int iID = 0;
    public String sTitle = "";
    public String sUrl = "";
    public int iParentId = 0;
    public int iType = 0;
    public int iOrder = 0;
    public int iLastSyncTime = 0;
    public int iPlat = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
