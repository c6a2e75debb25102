/*
 * Writes a single url string to JCE tag 0 and reads it back from the same tag; a null url is
 * skipped on write, so a reader keeps its empty-string default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoolReadPic extends JceStruct {
    public String url = "";

    public CoolReadPic() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
    }
}
