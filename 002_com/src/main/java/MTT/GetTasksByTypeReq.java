/*
 * Encodes a task-list request of six tagged fields. These are a nested CommUserBase at tag 0, two
 * strings at tags 1 and 2, and three ints for offset, expected and flag at tags 3 to 5. Null
 * references are left out on write, and every tag is optional on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTasksByTypeReq extends JceStruct {
    public CommUserBase userBase = null;
    public String authInfo = "";
    public String typeId = "";
    public int offset = 0;
    public int expected = 0;
    public int flag = 0;

    public GetTasksByTypeReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (authInfo != null) {
            _os.write(authInfo, 1);
        }
        if (typeId != null) {
            _os.write(typeId, 2);
        }
        // With userBase and authInfo null and typeId set, the stream holds tags 2, 3, 4 and 5.
        _os.write(offset, 3);
        _os.write(expected, 4);
        _os.write(flag, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The CommUserBase prototype is static and is built on first use.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        authInfo = _is.read(authInfo, 1, false);
        typeId = _is.read(typeId, 2, false);
        offset = _is.read(offset, 3, false);
        expected = _is.read(expected, 4, false);
        flag = _is.read(flag, 5, false);
    }

    static CommUserBase cache_userBase;
}
