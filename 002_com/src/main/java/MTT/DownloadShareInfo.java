package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * All four tags are optional on read: 0 title, 1 description, 2 size, 3 iconType.
 */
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
    public void readFrom(JceInputStream jceinputstream)
    {
        title = jceinputstream.readString(0, false);
        description = jceinputstream.readString(1, false);
        size = jceinputstream.read(size, 2, false);
        iconType = jceinputstream.read(iconType, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(title != null)
            jceoutputstream.write(title, 0);
        if(description != null)
            jceoutputstream.write(description, 1);
        // size and iconType are always written; the strings only when non-null.
        jceoutputstream.write(size, 2);
        jceoutputstream.write(iconType, 3);
    }
}
