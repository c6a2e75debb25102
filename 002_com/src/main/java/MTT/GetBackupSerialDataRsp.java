/*
 * Carries a single list of BookSerialSource at tag 0, written only when non-null and read back
 * through a template list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetBackupSerialDataRsp extends JceStruct {
    public ArrayList<BookSerialSource> sources = null;

    public GetBackupSerialDataRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sources != null) {
            _os.write(sources, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The template holds one empty BookSerialSource so the stream can build each entry; it is
        // static, created on the first read and shared by all instances.
        if (cache_sources == null) {
            ArrayList<BookSerialSource> t_sources = new ArrayList<>();
            t_sources.add(new BookSerialSource());
            cache_sources = t_sources;
        }
        sources = (ArrayList<BookSerialSource>) _is.read((Object) cache_sources, 0, false);
    }

    static ArrayList<BookSerialSource> cache_sources;
}
