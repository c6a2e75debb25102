package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpgradeRsp extends JceStruct {
    public Unk__ downloadUrl = null;
    public Unk__ upgradeType = null;
    public Unk__ promptType = null;
    public Unk__ diffMd5 = null;
    public Unk__ diffUrl = null;
    public Unk__ qarMd5 = null;
    public Unk__ packageSize = null;
    public Unk__ iconUrl = null;
    public Unk__ updateText = null;
    public Unk__ updateTip = null;
    public Unk__ updateType = null;
    public Unk__ updateTitle = null;
    public Unk__ title = null;
    public Unk__ patchSize = null;
    public Unk__ fullSize = null;
    public Unk__ type = null;
    public Unk__ source = null;
    public Unk__ coreVersion = null;
    public Unk__ silentMode = null;
    public Unk__ message = null;
    public Unk__ a = null;
    public Unk__ f = null;
    public Unk__ d = null;
    public Unk__ g = null;
    public Unk__ h = null;
    public Unk__ c = null;
    public Unk__ l = null;
    public Unk__ k = null;
    public Unk__ m = null;
    public Unk__ n = null;
    public Unk__ b = null;
    public Unk__ e = null;
    public Unk__ md5 = null;
    public Unk__ apkUrl = null;
    public Unk__ url = null;
    public Unk__ version = null;
    public Unk__ extraInfo = null;
    public Unk__ content = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
