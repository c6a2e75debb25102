package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchAssociationalReq extends JceStruct {
    public ArrayList<String> words = null;
    public String userAgent = "";
    public int maxWordCount = 0;
    public Unk__ guid = null;
    public int maxResultCount = 0;
    public int startIndex = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
