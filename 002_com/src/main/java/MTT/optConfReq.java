/*
 * Carries an operation type (tag 0), optional book ids (tag 1) and an optional UserConfig (tag 2);
 * a null list or config is skipped on write.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class optConfReq extends JceStruct {
    public int optType = 0;
    public ArrayList<String> bookIds = null;
    public UserConfig config = null;

    public optConfReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(optType, 0);
        if (bookIds != null) {
            _os.write(bookIds, 1);
        }
        if (config != null) {
            _os.write(config, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        optType = _is.read(optType, 0, false);
        // The shared sample list, built on the first read, tells the reader to decode String
        // elements.
        if (cache_bookIds == null) {
            ArrayList<String> t_bookIds = new ArrayList<>();
            t_bookIds.add("");
            cache_bookIds = t_bookIds;
        }
        bookIds = (ArrayList<String>) _is.read((Object) cache_bookIds, 1, false);
        // The cached UserConfig only tells the reader which struct type to decode for tag 2; it is
        // created once and shared across instances.
        if (cache_config == null) {
            cache_config = new UserConfig();
        }
        config = (UserConfig) _is.read(cache_config, 2, false);
    }

    static ArrayList<String> cache_bookIds;
    static UserConfig cache_config;
}
