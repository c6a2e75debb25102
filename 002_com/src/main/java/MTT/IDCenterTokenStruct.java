/*
 * Carries a single token string at tag 0, written only when non-null and read back as an optional
 * field.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterTokenStruct extends JceStruct {
    public String token = "";

    public IDCenterTokenStruct() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (token != null) {
            _os.write(token, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        token = _is.read(token, 0, false);
    }
}
