package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetDownloadUrlReq extends JceStruct {
    public String bookId = "";
    public int offset = 0;
    public ArrayList<Integer> serialIds = null;
    public int downloadType = 0;
    public int forceUpdate = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
