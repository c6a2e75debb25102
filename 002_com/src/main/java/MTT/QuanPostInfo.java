/*
 * Encodes postName, postCount and postUrl at tags 0, 1 and 2 in JCE form.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuanPostInfo extends JceStruct {
    public String postName = "";
    public int postCount = 0;
    public String postUrl = "";

    public QuanPostInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (postName != null) {
            _os.write(postName, 0);
        }
        // postCount is a primitive and so is always written, as 0 when unset. The two strings are
        // written unless null.
        _os.write(postCount, 1);
        if (postUrl != null) {
            _os.write(postUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        postName = _is.read(postName, 0, false);
        postCount = _is.read(postCount, 1, false);
        postUrl = _is.read(postUrl, 2, false);
    }
}
