package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StatInfo extends JceStruct {
    public ReadPvStatInfo readPvStatInfo = null;
    public Unk__ category = null;
    public Unk__ statId = null;
    public int count = 0;
    public Unk__ data = null;
    public Unk__ ext = null;
    public int value = 0;
    public String key = "";
    public int type = 0;
    public ReadPvStatInfo readPvInfo = null;
    public String c = "";
    public int a = 0;
    public ArrayList<RecommSiteReport> e = null;
    public ArrayList<RecommSiteCancelReport> f = null;
    public int statType = 0;
    public ArrayList<PortalTabOrderReport> tabOrder = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
