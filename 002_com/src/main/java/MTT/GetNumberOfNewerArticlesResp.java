/*
 * Reply holding one int count at tag 0. It is always written and read back as optional, keeping
 * its current value if the tag is absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNumberOfNewerArticlesResp extends JceStruct {
    public int count = 0;

    public GetNumberOfNewerArticlesResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(count, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        count = _is.read(count, 0, false);
    }
}
