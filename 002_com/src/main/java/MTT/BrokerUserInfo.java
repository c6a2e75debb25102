/*
 * Carries six strings and a byte flag as JCE tags 0 to 6; only deviceFlag is written whatever its
 * value, and each string only when it is non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BrokerUserInfo extends JceStruct {
    public String userId = "";
    public String userAgent = "";
    public String localeCode = "";
    public String deviceInfo = "";
    public String clientInfo = "";
    /**
     * A byte field, so it goes through the byte overload of write, and a value of 0 still produces
     * tag 5.
     */
    public byte deviceFlag = (byte) 0;
    public String apnName = "";

    public BrokerUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
        if (userAgent != null) {
            _os.write(userAgent, 1);
        }
        if (localeCode != null) {
            _os.write(localeCode, 2);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 3);
        }
        if (clientInfo != null) {
            _os.write(clientInfo, 4);
        }
        _os.write(deviceFlag, 5);
        if (apnName != null) {
            _os.write(apnName, 6);
        }
    }

    /**
     * Every read is optional and in ascending tag order, so a stream holding only tags 0 and 6
     * still decodes and leaves the other five fields at their defaults.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        userId = _is.read(userId, 0, false);
        userAgent = _is.read(userAgent, 1, false);
        localeCode = _is.read(localeCode, 2, false);
        deviceInfo = _is.read(deviceInfo, 3, false);
        clientInfo = _is.read(clientInfo, 4, false);
        deviceFlag = _is.read(deviceFlag, 5, false);
        apnName = _is.read(apnName, 6, false);
    }
}
