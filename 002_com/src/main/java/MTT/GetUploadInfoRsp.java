/*
 * Carries an upload-info response of three strings and a byte array at tags 0 to 3, each written
 * only when non-null. There are no nested types, so readFrom needs no prototype objects.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUploadInfoRsp extends JceStruct {
    public String remoteDir = "";
    public String checksum = "";
    public String uploadUrl = "";
    public byte[] md5 = null;

    public GetUploadInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (remoteDir != null) {
            _os.write(remoteDir, 0);
        }
        if (checksum != null) {
            _os.write(checksum, 1);
        }
        if (uploadUrl != null) {
            _os.write(uploadUrl, 2);
        }
        if (md5 != null) {
            _os.write(md5, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read passes the field's current value with the required flag false, so a missing
        // tag raises no error.
        remoteDir = _is.read(remoteDir, 0, false);
        checksum = _is.read(checksum, 1, false);
        uploadUrl = _is.read(uploadUrl, 2, false);
        md5 = _is.read(md5, 3, false);
    }
}
