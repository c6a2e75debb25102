/*
 * Reply pairing a book id string at tag 0 with a map from integer keys to URL strings at tag 1.
 * writeTo omits null fields, and readFrom decodes both as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetDownloadUrlRsp extends JceStruct {
    public String bookId = "";
    public Map<Integer, String> downloadUrl = null;

    public GetDownloadUrlRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        if (cache_downloadUrl == null) {
            // The single sample entry gives the stream Integer as the key type and String as the
            // value type for decoding the map.
            HashMap<Integer, String> t_downloadUrl = new HashMap<>();
            t_downloadUrl.put(0, "");
            cache_downloadUrl = t_downloadUrl;
        }
        downloadUrl = (Map<Integer, String>) _is.read((Object) cache_downloadUrl, 1, false);
    }

    static Map<Integer, String> cache_downloadUrl;
}
