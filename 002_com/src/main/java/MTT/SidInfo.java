/*
 * Holds one string, wxWeb, at JCE tag 0. It is written only when non-null and read back as
 * optional, keeping the current value if the tag is missing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SidInfo extends JceStruct {
    public String wxWeb = "";

    public SidInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (wxWeb != null) {
            _os.write(wxWeb, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        wxWeb = _is.read(wxWeb, 0, false);
    }
}
