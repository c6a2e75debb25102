package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SkeyActionRsp extends JceStruct {
    public String results = "";

    public SkeyActionRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (results != null) {
            _os.write(results, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        results = _is.read(results, 0, false);
    }
}
