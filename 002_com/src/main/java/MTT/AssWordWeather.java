package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordWeather extends JceStruct {
    public String key = "";
    public String f = "";
    public Unk__ a = null;
    public Unk__ b = null;
    public Unk__ temperature = null;
    public Unk__ upperStart = null;
    public Unk__ upperEnd = null;
    public Unk__ lowerStart = null;
    public Unk__ lowerEnd = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
