/*
 * Splash request carrying a UserBase, the screen width and height, two md5 strings and a one-byte
 * version, under JCE tags 0 to 5.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SplashReq extends JceStruct {
    public UserBase userBase = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public String condMd5 = "";
    public String picMd5 = "";
    /**
     * version is a byte, so it only holds -128 to 127. A larger int assigned with a cast wraps;
     * for example, (byte) 200 becomes -56.
     */
    public byte version = (byte) 0;

    public SplashReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        _os.write(screenWidth, 1);
        _os.write(screenHeight, 2);
        if (condMd5 != null) {
            _os.write(condMd5, 3);
        }
        if (picMd5 != null) {
            _os.write(picMd5, 4);
        }
        _os.write(version, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The UserBase prototype is made on the first read and kept in a static field shared by
        // all SplashReq objects.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        screenWidth = _is.read(screenWidth, 1, false);
        screenHeight = _is.read(screenHeight, 2, false);
        condMd5 = _is.read(condMd5, 3, false);
        picMd5 = _is.read(picMd5, 4, false);
        version = _is.read(version, 5, false);
    }

    static UserBase cache_userBase;
}
