/*
 * Holds a title, a description, a long size and an integer icon type as optional JCE tags 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DownloadShareInfo extends JceStruct
{
    public String title = "";
    public String description = "";
    public long size = 0L;
    public int iconType = 0;

    public DownloadShareInfo()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        title = _is.readString(0, false);
        description = _is.readString(1, false);
        // size and iconType keep their current values when their tags are absent, starting from 0.
        size = _is.read(size, 2, false);
        iconType = _is.read(iconType, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // Null strings are left out; the numbers are always written.
        if(title != null)
            _os.write(title, 0);
        if(description != null)
            _os.write(description, 1);
        _os.write(size, 2);
        _os.write(iconType, 3);
    }
}
