package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NovelSysConfig extends JceStruct {
    public int minLength = 0;
    public ArrayList<String> blockedIds = null;
    public int recentSerialRange = 0;
    public long recentExpireSeconds = 0L;
    public long normalExpireSeconds = 0L;
    public Unk__ minContentLength = null;
    public ArrayList<String> invalidContents = null;
    public String readEndUrl = "";
    public int readEndSwitch = 0;
    public String url = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
