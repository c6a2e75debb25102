/*
 * Pairs an int status under JCE tag 0, which is always written, with a string under tag 1, which
 * is written only when non-null; both are read back as optional tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookLocalInfo extends JceStruct {
    public int localStatus = 0;
    public String extraInfo = "";

    public UserBookLocalInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(localStatus, 0);
        if (extraInfo != null) {
            _os.write(extraInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        localStatus = _is.read(localStatus, 0, false);
        extraInfo = _is.read(extraInfo, 1, false);
    }
}
