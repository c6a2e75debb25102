package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BaseSummary extends JceStruct {
    public Unk__ siteId = null;
    public Unk__ id = null;
    public String title = "";
    public String sourceName = "";
    public Unk__ picCount = null;
    public Unk__ url = null;
    public Unk__ publishTime = null;
    public String coverImage = "";
    public Unk__ description = null;
    public Unk__ displayStyle = null;
    public Unk__ picList = null;
    public Unk__ tagList = null;
    public Unk__ flag = null;
    public Unk__ extra = null;
    public String extension = "";
    public boolean highlighted = false;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
