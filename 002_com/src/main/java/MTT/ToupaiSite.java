/*
 * Serializes a record of two lists, an hour count and a third list to and from the JCE tagged
 * binary format, using tags 0 through 3. writeTo emits each field under its tag, and readFrom
 * pulls them back by the same tags, so the two methods must keep the same numbering. Element types
 * for the lists come from static one-element prototype lists that are built on the first read and
 * shared by every instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ToupaiSite extends JceStruct {
    public ArrayList<Summary> summaries = null;
    public ArrayList<Integer> positions = null;
    public int expiredHours = 0;
    public ArrayList<Content> contents = null;

    public ToupaiSite() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null list is skipped, so its tag is simply absent from the output; expiredHours is a
        // primitive and is written every time.
        if (summaries != null) {
            _os.write(summaries, 0);
        }
        if (positions != null) {
            _os.write(positions, 1);
        }
        _os.write(expiredHours, 2);
        if (contents != null) {
            _os.write(contents, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_summaries == null) {
            ArrayList<Summary> t_summaries = new ArrayList<>();
            t_summaries.add(new Summary());
            cache_summaries = t_summaries;
        }
        summaries = (ArrayList<Summary>) _is.read((Object) cache_summaries, 0, false);
        if (cache_positions == null) {
            ArrayList<Integer> t_positions = new ArrayList<>();
            t_positions.add(0);
            cache_positions = t_positions;
        }
        positions = (ArrayList<Integer>) _is.read((Object) cache_positions, 1, false);
        expiredHours = _is.read(expiredHours, 2, false);
        if (cache_contents == null) {
            ArrayList<Content> t_contents = new ArrayList<>();
            t_contents.add(new Content());
            cache_contents = t_contents;
        }
        contents = (ArrayList<Content>) _is.read((Object) cache_contents, 3, false);
    }

    static ArrayList<Summary> cache_summaries;
    static ArrayList<Integer> cache_positions;
    static ArrayList<Content> cache_contents;
}
