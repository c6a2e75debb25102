/*
 * Describes a payment configuration as eleven JCE tagged fields, tags 0 to 10 in declaration
 * order, written by writeTo and restored by readFrom with the same tags. Strings and extraData are
 * omitted when null, while the two booleans are always written. Every read is optional, so a field
 * whose tag is missing keeps its current value; for example, offerId stays "" on a fresh instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelMidasConfig extends JceStruct {
    public String offerId = "";
    public String params = "";
    public boolean isCoins = false;
    public boolean enableModify = false;
    public String pf = "";
    public String pfKey = "";
    public String zoneId = "";
    public String acctType = "";
    public String tokenUrl = "";
    public String payChannel = "";
    public byte[] extraData = null;

    public NovelMidasConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (offerId != null) {
            _os.write(offerId, 0);
        }
        if (params != null) {
            _os.write(params, 1);
        }
        // Booleans go out unconditionally, so a peer always sees tags 2 and 3, even when they are
        // false.
        _os.write(isCoins, 2);
        _os.write(enableModify, 3);
        if (pf != null) {
            _os.write(pf, 4);
        }
        if (pfKey != null) {
            _os.write(pfKey, 5);
        }
        if (zoneId != null) {
            _os.write(zoneId, 6);
        }
        if (acctType != null) {
            _os.write(acctType, 7);
        }
        if (tokenUrl != null) {
            _os.write(tokenUrl, 8);
        }
        if (payChannel != null) {
            _os.write(payChannel, 9);
        }
        if (extraData != null) {
            _os.write(extraData, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        offerId = _is.read(offerId, 0, false);
        params = _is.read(params, 1, false);
        isCoins = _is.read(isCoins, 2, false);
        enableModify = _is.read(enableModify, 3, false);
        pf = _is.read(pf, 4, false);
        pfKey = _is.read(pfKey, 5, false);
        zoneId = _is.read(zoneId, 6, false);
        acctType = _is.read(acctType, 7, false);
        tokenUrl = _is.read(tokenUrl, 8, false);
        payChannel = _is.read(payChannel, 9, false);
        // extraData starts null, so a stream without tag 10 leaves it null rather than an empty
        // array.
        extraData = _is.read(extraData, 10, false);
    }
}
