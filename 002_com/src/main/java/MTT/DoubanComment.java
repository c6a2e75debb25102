package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Every tag, 0 to 6, is optional on read.
 */
public final class DoubanComment extends JceStruct
{
    public long id = 0L;
    public String author = "";
    public String title = "";
    public String content = "";
    public float rating = 0.0F;
    public long time = 0L;
    public String source = "";

    public DoubanComment()
    {
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        id = jceinputstream.read(id, 0, false);
        author = jceinputstream.readString(1, false);
        title = jceinputstream.readString(2, false);
        content = jceinputstream.readString(3, false);
        // The float field type selects the float overload of read.
        rating = jceinputstream.read(rating, 4, false);
        time = jceinputstream.read(time, 5, false);
        source = jceinputstream.readString(6, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Numeric fields id, rating and time are always written, even at zero; strings only when
        // non-null.
        jceoutputstream.write(id, 0);
        if(author != null)
            jceoutputstream.write(author, 1);
        if(title != null)
            jceoutputstream.write(title, 2);
        if(content != null)
            jceoutputstream.write(content, 3);
        jceoutputstream.write(rating, 4);
        jceoutputstream.write(time, 5);
        if(source != null)
            jceoutputstream.write(source, 6);
    }
}
