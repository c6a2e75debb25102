/*
 * Returns book content as JCE tags 0 to 3: two lists of BookSerialContent around a bookId and an
 * int result. result is always written; null lists or a null bookId are skipped. On read, a list
 * whose tag is absent keeps its current value, which is null on a fresh instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OptContentRsp extends JceStruct {
    public ArrayList<BookSerialContent> contents = null;
    public String bookId = "";
    public int result = 0;
    public ArrayList<BookSerialContent> serialContents = null;

    public OptContentRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (contents != null) {
            _os.write(contents, 0);
        }
        if (bookId != null) {
            _os.write(bookId, 1);
        }
        _os.write(result, 2);
        if (serialContents != null) {
            _os.write(serialContents, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Each list tag gets its own static one-element prototype that only names the element
        // type; contents and serialContents share an element type but use separate prototypes.
        if (cache_contents == null) {
            ArrayList<BookSerialContent> t_contents = new ArrayList<>();
            t_contents.add(new BookSerialContent());
            cache_contents = t_contents;
        }
        contents = (ArrayList<BookSerialContent>) _is.read((Object) cache_contents, 0, false);
        bookId = _is.read(bookId, 1, false);
        result = _is.read(result, 2, false);
        if (cache_serialContents == null) {
            ArrayList<BookSerialContent> t_serialContents = new ArrayList<>();
            t_serialContents.add(new BookSerialContent());
            cache_serialContents = t_serialContents;
        }
        serialContents = (ArrayList<BookSerialContent>) _is.read((Object) cache_serialContents, 3, false);
    }

    static ArrayList<BookSerialContent> cache_contents;
    static ArrayList<BookSerialContent> cache_serialContents;
}
