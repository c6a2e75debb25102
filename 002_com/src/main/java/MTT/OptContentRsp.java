package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OptContentRsp extends JceStruct {
    public ArrayList<BookSerialContent> contents = null;
    public String bookId = "";
    public int result = 0;
    public ArrayList<BookSerialContent> serialContents = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
