/*
 * Returns preferences as a JCE list of PreferencesKeyValue at tag 0; a null list is not written,
 * and reading without tag 0 keeps keyValues as it was, which is null on a fresh instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PreferencesRspByCmdProxy extends JceStruct {
    public ArrayList<PreferencesKeyValue> keyValues = null;

    public PreferencesRspByCmdProxy() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (keyValues != null) {
            _os.write(keyValues, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Static one-element prototype naming the list's element type, built once on the first
        // read.
        if (cache_keyValues == null) {
            ArrayList<PreferencesKeyValue> t_keyValues = new ArrayList<>();
            t_keyValues.add(new PreferencesKeyValue());
            cache_keyValues = t_keyValues;
        }
        keyValues = (ArrayList<PreferencesKeyValue>) _is.read((Object) cache_keyValues, 0, false);
    }

    static ArrayList<PreferencesKeyValue> cache_keyValues;
}
