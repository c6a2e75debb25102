package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssociationalWordInfo extends JceStruct {
    public String word = "";
    public int itemId = 0;
    public Unk__ keyword = null;
    public AssStructData structData = null;
    public String url = "";
    public String subtitle = "";
    public String extraText = "";
    public String extraInfo = "";
    public int score = 0;
    public int count = 0;
    public String extraKey = "";
    public String extraValue = "";
    public String summary = "";
    public AssExtInfo extInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
