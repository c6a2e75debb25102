/*
 * Serializes two ints and a name string at JCE tags 0 to 2; the ints always go out, the name only
 * when non-null, and because every read is optional an empty stream leaves all three defaults in
 * place.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialCpInfo extends JceStruct {
    public int updateFlag = 0;
    public int cpId = 0;
    public String cpName = "";

    public BookSerialCpInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(updateFlag, 0);
        _os.write(cpId, 1);
        if (cpName != null) {
            _os.write(cpName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        updateFlag = _is.read(updateFlag, 0, false);
        cpId = _is.read(cpId, 1, false);
        cpName = _is.read(cpName, 2, false);
    }
}
