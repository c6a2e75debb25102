/*
 * Carries a user base record, a raw byte array and a message under JCE tags 0, 1 and 2; writeTo
 * skips any null field, and readFrom reads each tag as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Transport2WebRequest extends JceStruct {
    public CommUserBase userBase = null;
    public byte[] uuid = null;
    public Message message = null;

    public Transport2WebRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (uuid != null) {
            _os.write(uuid, 1);
        }
        if (message != null) {
            _os.write(message, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The cached empty instance is a type prototype for the nested struct read; it is created
        // once and shared by all instances of this class.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        uuid = _is.read(uuid, 1, false);
        if (cache_message == null) {
            cache_message = new Message();
        }
        message = (Message) _is.read(cache_message, 2, false);
    }

    static CommUserBase cache_userBase;
    static Message cache_message;
}
