/*
 * Collects app details as a list of key=value strings at tag 0, plus appId and appName at tags 1
 * and 2, for JCE encoding. putInfo builds that list one entry at a time, and writeTo sends the
 * list only once it exists.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class STCommonAppInfo extends JceStruct {
    public ArrayList<String> values = null;
    public String appId = "";
    public String appName = "";

    public STCommonAppInfo() {
    }

    /** Adds one "key=value" entry to the values reported with this app. */
    public void putInfo(String key, String value) {
        // The list is created lazily, so an object that never receives an entry writes no tag 0.
        if (values == null) {
            values = new ArrayList<>();
        }
        // Key and value are joined as they are. For example, putInfo("ver", "a=b") stores
        // "ver=a=b", and a null value becomes "ver=null".
        values.add(key + "=" + value);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (values != null) {
            _os.write(values, 0);
        }
        if (appId != null) {
            _os.write(appId, 1);
        }
        if (appName != null) {
            _os.write(appName, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The one-element template holding an empty string tells the reader that the list holds
        // strings. It is built once and shared by every instance.
        if (cache_values == null) {
            ArrayList<String> t_values = new ArrayList<>();
            t_values.add("");
            cache_values = t_values;
        }
        values = (ArrayList<String>) _is.read((Object) cache_values, 0, false);
        appId = _is.read(appId, 1, false);
        appName = _is.read(appName, 2, false);
    }

    static ArrayList<String> cache_values;
}
