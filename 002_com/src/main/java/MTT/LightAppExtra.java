/*
 * Holds a single text string at JCE tag 0. A null text is left out of the output, and a missing
 * tag on read keeps the current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppExtra extends JceStruct {
    public String text = "";

    public LightAppExtra() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (text != null) {
            _os.write(text, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        text = _is.read(text, 0, false);
    }
}
