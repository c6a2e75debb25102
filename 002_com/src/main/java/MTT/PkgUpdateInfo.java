package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgUpdateInfo extends JceStruct {
    public PkgSoftBase softBase = null;
    public String versionName = "";
    public String md5 = "";
    public String downloadUrl = "";
    public long fileSize = 0L;
    public String newFeature = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
