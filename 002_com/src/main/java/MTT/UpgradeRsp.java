package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpgradeRsp extends JceStruct {
    public String downloadUrl = "";
    public int upgradeType = 0;
    public int promptType = 0;
    public String diffMd5 = "";
    public String diffUrl = "";
    public String qarMd5 = "";
    public String packageSize = "";
    public String iconUrl = "";
    public String updateText = "";
    public String updateTip = "";
    public int updateType = 0;
    public String updateTitle = "";
    public String title = "";
    public String patchSize = "";
    public String fullSize = "";
    public int type = 0;
    public int source = 0;
    public Unk__ coreVersion = null;
    public int silentMode = 0;
    public Unk__ message = null;
    public int a = 0;
    public String f = "";
    public String d = "";
    public String g = "";
    public String h = "";
    public String c = "";
    public String l = "";
    public String k = "";
    public String m = "";
    public Unk__ n = null;
    public int b = 0;
    public String e = "";
    public String md5 = "";
    public Unk__ apkUrl = null;
    public String url = "";
    public Unk__ version = null;
    public Unk__ extraInfo = null;
    public String content = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
