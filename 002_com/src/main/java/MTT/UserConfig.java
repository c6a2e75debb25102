/*
 * Bundles six settings (page-turn mode, line spacing, brightness, skin id, background id and font
 * size) into JCE tags 0 to 5. writeTo and readFrom use the same tag for each field.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserConfig extends JceStruct {
    public String pageTurnMode = "";
    public String lineSpacing = "";
    public int brightness = 0;
    public String skinId = "";
    public int backgroundId = 0;
    public int fontSize = 0;

    public UserConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (pageTurnMode != null) {
            _os.write(pageTurnMode, 0);
        }
        if (lineSpacing != null) {
            _os.write(lineSpacing, 1);
        }
        // The ints are written unconditionally, while the three string settings are skipped when
        // null; tag numbers, not declaration order, identify each field to a peer.
        _os.write(brightness, 2);
        if (skinId != null) {
            _os.write(skinId, 3);
        }
        _os.write(backgroundId, 4);
        _os.write(fontSize, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pageTurnMode = _is.read(pageTurnMode, 0, false);
        lineSpacing = _is.read(lineSpacing, 1, false);
        brightness = _is.read(brightness, 2, false);
        skinId = _is.read(skinId, 3, false);
        backgroundId = _is.read(backgroundId, 4, false);
        fontSize = _is.read(fontSize, 5, false);
    }
}
