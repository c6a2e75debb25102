/*
 * Wraps one string id under JCE tag 0; writeTo skips a null id, so an instance built with a null
 * id writes nothing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserID extends JceStruct {
    public String id = "";

    public UserID() {
    }

    public UserID(String id) {
        this.id = id;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (id != null) {
            _os.write(id, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
    }
}
