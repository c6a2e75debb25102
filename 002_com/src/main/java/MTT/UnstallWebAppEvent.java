/*
 * Serializes a list of integer app ids as JCE tag 0, skipping it when the list is null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UnstallWebAppEvent extends JceStruct {
    public ArrayList<Integer> appIds = null;

    public UnstallWebAppEvent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appIds != null) {
            _os.write(appIds, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_appIds == null) {
            // The list holding a single 0 is only a prototype telling the reader that the elements
            // are ints; it is built on the first read and shared by all instances.
            ArrayList<Integer> t_appIds = new ArrayList<>();
            t_appIds.add(0);
            cache_appIds = t_appIds;
        }
        appIds = (ArrayList<Integer>) _is.read((Object) cache_appIds, 0, false);
    }

    static ArrayList<Integer> cache_appIds;
}
