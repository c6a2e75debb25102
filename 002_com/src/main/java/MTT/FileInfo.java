package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileInfo extends JceStruct {
    public Unk__ fileId = null;
    public Unk__ name = null;
    public Unk__ createTime = null;
    public Unk__ size = null;
    public Unk__ url = null;
    public Unk__ thumbPreview = null;
    public Unk__ thumbUrl = null;
    public Unk__ fileName = null;
    public Unk__ filePath = null;
    public Unk__ fileSize = null;
    public Unk__ modifyTime = null;
    public Unk__ extra = null;
    public Unk__ thumbnailUrl = null;
    public Unk__ downloadUrl = null;
    public Unk__ g = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
