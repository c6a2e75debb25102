package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookInfo extends JceStruct {
    public UserBookKey book = null;
    public int cpId = 0;
    public UserBookDetail detail = null;
    public UserBookReadInfo readInfo = null;
    public UserBookKey a = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
