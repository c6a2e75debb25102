/*
 * Holds an id, a title, a source and a list of CoolReadPic as JCE tags 0 to 3. The long id is
 * always written, even when 0, while null strings and a null pictures list are left out.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BaseContent extends JceStruct {
    public long id = 0L;
    public String title = "";
    public String source = "";
    public ArrayList<CoolReadPic> pictures = null;

    public BaseContent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        if (title != null) {
            _os.write(title, 1);
        }
        if (source != null) {
            _os.write(source, 2);
        }
        if (pictures != null) {
            _os.write(pictures, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        title = _is.read(title, 1, false);
        source = _is.read(source, 2, false);
        // A single blank CoolReadPic in this shared list marks the element type for decoding tag
        // 3; the list is built once and reused on every read.
        if (cache_pictures == null) {
            ArrayList<CoolReadPic> t_pictures = new ArrayList<>();
            t_pictures.add(new CoolReadPic());
            cache_pictures = t_pictures;
        }
        pictures = (ArrayList<CoolReadPic>) _is.read((Object) cache_pictures, 3, false);
    }

    static ArrayList<CoolReadPic> cache_pictures;
}
