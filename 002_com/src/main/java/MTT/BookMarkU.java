/*
 * Serializes six ints and two strings at JCE tags 0 to 7. Every int tag is written on each call,
 * so only a null sTitle or sUrl shortens the output; for example, a null sUrl drops tag 2 alone.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookMarkU extends JceStruct {
    public int iID = 0;
    public String sTitle = "";
    public String sUrl = "";
    public int iParentId = 0;
    public int iType = 0;
    public int iOrder = 0;
    public int iLastSyncTime = 0;
    public int iPlat = 0;

    public BookMarkU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(iID, 0);
        if (sTitle != null) {
            _os.write(sTitle, 1);
        }
        if (sUrl != null) {
            _os.write(sUrl, 2);
        }
        _os.write(iParentId, 3);
        _os.write(iType, 4);
        _os.write(iOrder, 5);
        _os.write(iLastSyncTime, 6);
        _os.write(iPlat, 7);
    }

    /**
     * Reads tags in ascending order with each one optional, leaving absent fields at their
     * existing values.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        iID = _is.read(iID, 0, false);
        sTitle = _is.read(sTitle, 1, false);
        sUrl = _is.read(sUrl, 2, false);
        iParentId = _is.read(iParentId, 3, false);
        iType = _is.read(iType, 4, false);
        iOrder = _is.read(iOrder, 5, false);
        iLastSyncTime = _is.read(iLastSyncTime, 6, false);
        iPlat = _is.read(iPlat, 7, false);
    }
}
