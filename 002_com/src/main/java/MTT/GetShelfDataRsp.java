package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetShelfDataRsp extends JceStruct {
    public ArrayList<UserBookInfo> books = null;
    public int result = 0;
    public String sysTime = "";
    public int userType = 0;
    public String bookmarkMd5 = "";
    public ShelfBanner banner = null;
    public String tipsKey = "";
    public int tipsState = 0;
    public Unk__ tipsData = null;
    public Unk__ bannerInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
