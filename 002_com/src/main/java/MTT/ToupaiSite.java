package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ToupaiSite extends JceStruct {
    public ArrayList<Summary> summaries = null;
    public ArrayList<Integer> positions = null;
    public int expiredHours = 0;
    public ArrayList<Content> contents = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
