/*
 * Wraps one integer code, read as required JCE tag 0 and always written back at that tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DownloadRsp extends JceStruct
{
    public int code = 0;

    public DownloadRsp()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        code = _is.read(code, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(code, 0);
    }
}
