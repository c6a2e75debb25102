package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FileTypeInfo extends JceStruct {
    public ArrayList<String> extensions = null;
    public String typeId = "";
    public String typeName = "";
    public int total = 0;
    public short showType = (short) 0;
    public String iconUrl = "";
    public String fileName = "";
    public String displayName = "";
    public int count = 0;
    public int type = 0;
    public String path = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
