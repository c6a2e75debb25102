package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class getBookQuanPostInfoReq extends JceStruct {
    public String bookId = "";
    public ArrayList<Integer> postIds = null;
    public boolean refresh = false;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
