/*
 * Records one link's position as three strings at tags 0 to 2 and four ints for page, row, column
 * and folder position at tags 3 to 6. Strings are written only when non-null; the ints are always
 * written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLinkPos extends JceStruct {
    public String id = "";
    public String packageName = "";
    public String title = "";
    public int page = 0;
    public int row = 0;
    public int column = 0;
    public int folderPosition = 0;

    public FastLinkPos() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (id != null) {
            _os.write(id, 0);
        }
        if (packageName != null) {
            _os.write(packageName, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        _os.write(page, 3);
        _os.write(row, 4);
        _os.write(column, 5);
        _os.write(folderPosition, 6);
    }

    /**
     * Reading walks tags 0 to 6 in order, with each field's current value as the fallback,
     * mirroring writeTo.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        packageName = _is.read(packageName, 1, false);
        title = _is.read(title, 2, false);
        page = _is.read(page, 3, false);
        row = _is.read(row, 4, false);
        column = _is.read(column, 5, false);
        folderPosition = _is.read(folderPosition, 6, false);
    }
}
