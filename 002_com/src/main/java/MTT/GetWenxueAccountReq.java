/*
 * Carries a single userId string at tag 0, written when non-null and read back as an optional
 * field.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWenxueAccountReq extends JceStruct {
    public String userId = "";

    public GetWenxueAccountReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        userId = _is.read(userId, 0, false);
    }
}
