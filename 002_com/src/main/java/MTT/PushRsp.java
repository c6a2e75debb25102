/*
 * Represents a push response holding three int fields, a cookie string, a byte-array version and a
 * list of PushData items at tags 0 to 5. writeTo skips null references. readFrom rebuilds the list
 * through a shared one-element template, so the reader knows to decode PushData elements.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PushRsp extends JceStruct {
    public int ret = 0;
    public int interval = 0;
    public int allSentFlag = 0;
    public String cookie = "";
    public byte[] dataVersion = null;
    public ArrayList<PushData> pushDatas = null;

    public PushRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        _os.write(interval, 1);
        _os.write(allSentFlag, 2);
        if (cookie != null) {
            _os.write(cookie, 3);
        }
        if (dataVersion != null) {
            _os.write(dataVersion, 4);
        }
        if (pushDatas != null) {
            _os.write(pushDatas, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        interval = _is.read(interval, 1, false);
        allSentFlag = _is.read(allSentFlag, 2, false);
        cookie = _is.read(cookie, 3, false);
        dataVersion = _is.read(dataVersion, 4, false);
        // The template is built on the first decode and then shared by every PushRsp instance and
        // every later call.
        if (cache_pushDatas == null) {
            ArrayList<PushData> t_pushDatas = new ArrayList<>();
            t_pushDatas.add(new PushData());
            cache_pushDatas = t_pushDatas;
        }
        // The unchecked cast is needed because the generic read returns Object.
        pushDatas = (ArrayList<PushData>) _is.read((Object) cache_pushDatas, 5, false);
    }

    static ArrayList<PushData> cache_pushDatas;
}
