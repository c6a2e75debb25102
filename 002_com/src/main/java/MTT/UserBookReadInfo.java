/*
 * Carries one reading-position entry of a book as six JCE fields with tags 0 to 5; writeTo
 * serializes them and readFrom restores them with matching tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookReadInfo extends JceStruct {
    public int serialId = 0;
    public String readSerialName = "";
    public String readSerialUrl = "";
    public int updateState = 0;
    public int order = 0;
    public int localFlag = 0;

    public UserBookReadInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(serialId, 0);
        // A null string is left out of the output rather than written, so a reader sees the tag as
        // absent and keeps its own default for it.
        if (readSerialName != null) {
            _os.write(readSerialName, 1);
        }
        if (readSerialUrl != null) {
            _os.write(readSerialUrl, 2);
        }
        _os.write(updateState, 3);
        _os.write(order, 4);
        _os.write(localFlag, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        serialId = _is.read(serialId, 0, false);
        readSerialName = _is.read(readSerialName, 1, false);
        readSerialUrl = _is.read(readSerialUrl, 2, false);
        updateState = _is.read(updateState, 3, false);
        order = _is.read(order, 4, false);
        localFlag = _is.read(localFlag, 5, false);
    }
}
