/*
 * Pairs a nested user struct at tag 0 with a byte array at tag 1; null fields are left out when
 * writing, and readFrom restores both by tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DisconnectWebRequest extends JceStruct {
    public CommUserBase userBase = null;
    public byte[] uuid = null;

    public DisconnectWebRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (uuid != null) {
            _os.write(uuid, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Lazily built static prototype shared by all instances, used only to tell the stream what
        // to decode at tag 0.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        uuid = _is.read(uuid, 1, false);
    }

    static CommUserBase cache_userBase;
}
