/*
 * Carries a CommUserBase struct, url and file name strings, further optional strings and a long
 * file size as JCE tags 0 to 9. readFrom and writeTo use the same tag order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DownloadReq extends JceStruct
{
    public CommUserBase user = null;
    public String url = "";
    public String fileName = "";
    public String referer = "";
    public String cookie = "";
    public String md5 = "";
    public long fileSize = 0L;
    /** The offline-download call also carries the login, its task id and the engine's extra info. */
    public String authInfo = "";
    public String taskId = "";
    public String extraInfo = "";

    public DownloadReq()
    {
    }

    /**
     * Tags 0 user, 1 url and 2 fileName are required; tags 3 to 9 are optional.
     */
    @Override
    public void readFrom(JceInputStream _is)
    {
        // The shared default user is only a template telling the stream which struct type to build
        // for tag 0.
        if(defaultUser == null)
            defaultUser = new CommUserBase();
        user = (CommUserBase)_is.read(defaultUser, 0, true);
        url = _is.readString(1, true);
        fileName = _is.readString(2, true);
        referer = _is.readString(3, false);
        cookie = _is.readString(4, false);
        md5 = _is.readString(5, false);
        // fileSize falls back to its current value when tag 6 is absent, which is 0 on a fresh
        // object.
        fileSize = _is.read(fileSize, 6, false);
        authInfo = _is.readString(7, false);
        taskId = _is.readString(8, false);
        extraInfo = _is.readString(9, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // The three required tags are written without null checks, while the optional strings are
        // written only when non-null.
        _os.write(user, 0);
        _os.write(url, 1);
        _os.write(fileName, 2);
        if(referer != null)
            _os.write(referer, 3);
        if(cookie != null)
            _os.write(cookie, 4);
        if(md5 != null)
            _os.write(md5, 5);
        _os.write(fileSize, 6);
        if(authInfo != null)
            _os.write(authInfo, 7);
        if(taskId != null)
            _os.write(taskId, 8);
        if(extraInfo != null)
            _os.write(extraInfo, 9);
    }

    static CommUserBase defaultUser;
}
