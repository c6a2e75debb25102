/*
 * Describes an available package update as JCE tags 0 to 5: a nested PkgSoftBase, versionName,
 * md5, downloadUrl, the long fileSize and newFeature. fileSize is always written; the struct and
 * strings are skipped when null. readFrom reads the same tags, each optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgUpdateInfo extends JceStruct {
    public PkgSoftBase softBase = null;
    public String versionName = "";
    public String md5 = "";
    public String downloadUrl = "";
    public long fileSize = 0L;
    public String newFeature = "";

    public PkgUpdateInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (softBase != null) {
            _os.write(softBase, 0);
        }
        if (versionName != null) {
            _os.write(versionName, 1);
        }
        if (md5 != null) {
            _os.write(md5, 2);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 3);
        }
        // fileSize is a long, so sizes past the int range are kept.
        _os.write(fileSize, 4);
        if (newFeature != null) {
            _os.write(newFeature, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Static prototype naming the struct type for tag 0, created on the first read and shared
        // across instances.
        if (cache_softBase == null) {
            cache_softBase = new PkgSoftBase();
        }
        softBase = (PkgSoftBase) _is.read(cache_softBase, 0, false);
        versionName = _is.read(versionName, 1, false);
        md5 = _is.read(md5, 2, false);
        downloadUrl = _is.read(downloadUrl, 3, false);
        fileSize = _is.read(fileSize, 4, false);
        newFeature = _is.read(newFeature, 5, false);
    }

    static PkgSoftBase cache_softBase;
}
