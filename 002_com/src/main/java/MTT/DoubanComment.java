/*
 * Holds an id, three text fields, a float rating, a long time and a source string as optional JCE
 * tags 0 to 6.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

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
    public void readFrom(JceInputStream _is)
    {
        // Numeric fields use their current values as fallbacks, so reading into a reused object
        // keeps the old numbers for absent tags.
        id = _is.read(id, 0, false);
        author = _is.readString(1, false);
        title = _is.readString(2, false);
        content = _is.readString(3, false);
        rating = _is.read(rating, 4, false);
        time = _is.read(time, 5, false);
        source = _is.readString(6, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // Numbers are always written; strings are skipped when null.
        _os.write(id, 0);
        if(author != null)
            _os.write(author, 1);
        if(title != null)
            _os.write(title, 2);
        if(content != null)
            _os.write(content, 3);
        _os.write(rating, 4);
        _os.write(time, 5);
        if(source != null)
            _os.write(source, 6);
    }
}
