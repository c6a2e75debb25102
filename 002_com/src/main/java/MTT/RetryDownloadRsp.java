/*
 * Carries a single int, result, at tag 0 in JCE form. It is always written, and a missing tag
 * keeps the current value, which is 0 on a fresh object.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RetryDownloadRsp extends JceStruct {
    public int result = 0;

    public RetryDownloadRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
    }
}
