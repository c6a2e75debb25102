package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordAstro extends JceStruct {
    public String key = "";
    public String f = "";
    public Unk__ e = null;
    public String a = "";
    public String title = "";
    public String subtitle = "";
    public String detail = "";
    public int stars = 0;
    public int maxStars = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
