package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileInfo extends JceStruct {
    public String fileId = "";
    public String name = "";
    public int createTime = 0;
    public long size = 0L;
    public String url = "";
    public String thumbPreview = "";
    public String thumbUrl = "";
    public String fileName = "";
    public Unk__ filePath = null;
    public long fileSize = 0L;
    public long modifyTime = 0L;
    public Unk__ extra = null;
    public String thumbnailUrl = "";
    public String downloadUrl = "";
    public String g = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
