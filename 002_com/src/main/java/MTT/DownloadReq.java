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
    public void readFrom(JceInputStream jceinputstream)
    {
        // The shared template only tells the stream the nested struct type.
        if(defaultUser == null)
            defaultUser = new CommUserBase();
        user = (CommUserBase)jceinputstream.read(defaultUser, 0, true);
        url = jceinputstream.readString(1, true);
        fileName = jceinputstream.readString(2, true);
        referer = jceinputstream.readString(3, false);
        cookie = jceinputstream.readString(4, false);
        md5 = jceinputstream.readString(5, false);
        fileSize = jceinputstream.read(fileSize, 6, false);
        authInfo = jceinputstream.readString(7, false);
        taskId = jceinputstream.readString(8, false);
        extraInfo = jceinputstream.readString(9, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Required tags are written without null checks; fileSize is always written, even at 0.
        jceoutputstream.write(user, 0);
        jceoutputstream.write(url, 1);
        jceoutputstream.write(fileName, 2);
        if(referer != null)
            jceoutputstream.write(referer, 3);
        if(cookie != null)
            jceoutputstream.write(cookie, 4);
        if(md5 != null)
            jceoutputstream.write(md5, 5);
        jceoutputstream.write(fileSize, 6);
        if(authInfo != null)
            jceoutputstream.write(authInfo, 7);
        if(taskId != null)
            jceoutputstream.write(taskId, 8);
        if(extraInfo != null)
            jceoutputstream.write(extraInfo, 9);
    }

    static CommUserBase defaultUser;
}
