/*
 * Holds one key and value string pair at JCE tags 0 and 1, the element type of the preference list
 * response; null strings are skipped on write, and absent tags keep current values on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PreferencesKeyValue extends JceStruct {
    public String key = "";
    public String value = "";

    public PreferencesKeyValue() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (value != null) {
            _os.write(value, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        value = _is.read(value, 1, false);
    }
}
