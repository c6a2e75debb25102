package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetInfoDataRsp extends JceStruct {
    public Map<String, UserBookInfo> bookInfos = null;
    public Map<String, UserBookInfo> infos = null;
    public Map<String, UserBookInfo> a = null;
    public Map<String, UserBookInfo> userBooks = null;

    public GetInfoDataRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookInfos != null) {
            _os.write(bookInfos, 0);
        }
        if (infos != null) {
            _os.write(infos, 1);
        }
        if (a != null) {
            _os.write(a, 2);
        }
        if (userBooks != null) {
            _os.write(userBooks, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_bookInfos == null) {
            HashMap<String, UserBookInfo> t_bookInfos = new HashMap<>();
            t_bookInfos.put("", new UserBookInfo());
            cache_bookInfos = t_bookInfos;
        }
        bookInfos = (Map<String, UserBookInfo>) _is.read((Object) cache_bookInfos, 0, false);
        if (cache_infos == null) {
            HashMap<String, UserBookInfo> t_infos = new HashMap<>();
            t_infos.put("", new UserBookInfo());
            cache_infos = t_infos;
        }
        infos = (Map<String, UserBookInfo>) _is.read((Object) cache_infos, 1, false);
        if (cache_a == null) {
            HashMap<String, UserBookInfo> t_a = new HashMap<>();
            t_a.put("", new UserBookInfo());
            cache_a = t_a;
        }
        a = (Map<String, UserBookInfo>) _is.read((Object) cache_a, 2, false);
        if (cache_userBooks == null) {
            HashMap<String, UserBookInfo> t_userBooks = new HashMap<>();
            t_userBooks.put("", new UserBookInfo());
            cache_userBooks = t_userBooks;
        }
        userBooks = (Map<String, UserBookInfo>) _is.read((Object) cache_userBooks, 3, false);
    }

    static Map<String, UserBookInfo> cache_bookInfos;
    static Map<String, UserBookInfo> cache_infos;
    static Map<String, UserBookInfo> cache_a;
    static Map<String, UserBookInfo> cache_userBooks;
}
