/*
 * Login request with eleven tagged fields at tags 0 to 10: a nested UserBase, two byte arrays,
 * device identifier strings, numeric flags and further strings. writeTo skips any null reference
 * field, while the int, long and byte fields are always written. readFrom treats every tag as
 * optional and reads the tags in the same order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginReq extends JceStruct {
    public UserBase userBase = null;
    public byte[] guid = null;
    public byte[] encryptedGuid = null;
    public String imei = "";
    public String imsi = "";
    public int flag = 0;
    public long uin = 0L;
    public String extra = "";
    public byte actionType = (byte) 0;
    public String apkMd5 = "";
    public String token = "";

    public LoginReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (guid != null) {
            _os.write(guid, 1);
        }
        if (encryptedGuid != null) {
            _os.write(encryptedGuid, 2);
        }
        if (imei != null) {
            _os.write(imei, 3);
        }
        if (imsi != null) {
            _os.write(imsi, 4);
        }
        _os.write(flag, 5);
        _os.write(uin, 6);
        if (extra != null) {
            _os.write(extra, 7);
        }
        // actionType is a single byte and goes out through the byte overload, so the peer must
        // read tag 8 as a byte.
        _os.write(actionType, 8);
        if (apkMd5 != null) {
            _os.write(apkMd5, 9);
        }
        if (token != null) {
            _os.write(token, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The UserBase prototype is static and shared by all instances. It is only the type
        // template for decoding tag 0.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        // For byte arrays, a missing tag keeps the current value, which is null on a new object.
        guid = _is.read(guid, 1, false);
        encryptedGuid = _is.read(encryptedGuid, 2, false);
        imei = _is.read(imei, 3, false);
        imsi = _is.read(imsi, 4, false);
        flag = _is.read(flag, 5, false);
        uin = _is.read(uin, 6, false);
        extra = _is.read(extra, 7, false);
        actionType = _is.read(actionType, 8, false);
        apkMd5 = _is.read(apkMd5, 9, false);
        token = _is.read(token, 10, false);
    }

    static UserBase cache_userBase;
}
