package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FileShareGetExtractNumRsp extends JceStruct {
    public int blockSize = 0;
    public ArrayList<FileShareFileInfo> fileList = null;
    public String uploadId = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
