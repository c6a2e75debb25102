/*
 * Serializes an upload-info request of seven tagged fields: a nested CommUserBase, a login string,
 * two byte arrays, a long size, a file name and an int flag. writeTo skips null references but
 * always writes fileSize and uploadFlag. readFrom reads tags 0 to 6 in order without requiring
 * any.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUploadInfoReq extends JceStruct {
    public CommUserBase userBase = null;
    public String loginInfo = "";
    public byte[] sha1 = null;
    public byte[] fileData = null;
    public long fileSize = 0L;
    public String fileName = "";
    public int uploadFlag = 0;

    public GetUploadInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (loginInfo != null) {
            _os.write(loginInfo, 1);
        }
        // sha1 and fileData are independent byte arrays on tags 2 and 3, so either can be sent
        // without the other.
        if (sha1 != null) {
            _os.write(sha1, 2);
        }
        if (fileData != null) {
            _os.write(fileData, 3);
        }
        // fileSize is written separately from fileData, so nothing in this class ties its value to
        // fileData's length.
        _os.write(fileSize, 4);
        if (fileName != null) {
            _os.write(fileName, 5);
        }
        _os.write(uploadFlag, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        loginInfo = _is.read(loginInfo, 1, false);
        sha1 = _is.read(sha1, 2, false);
        fileData = _is.read(fileData, 3, false);
        fileSize = _is.read(fileSize, 4, false);
        fileName = _is.read(fileName, 5, false);
        uploadFlag = _is.read(uploadFlag, 6, false);
    }

    static CommUserBase cache_userBase;
}
