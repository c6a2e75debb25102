package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPUserPayRecord extends JceStruct {
    public String bookId = "";
    public String title = "";
    public String author = "";
    public String coverUrl = "";
    public float rating = 0f;
    public float score = 0f;
    public long updateTime = 0L;
    public String lastSerialName = "";
    public String lastSerialUrl = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
