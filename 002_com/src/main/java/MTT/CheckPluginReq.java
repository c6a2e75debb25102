/*
 * Wraps a UserBase and a list of PluginVersion as JCE tags 0 and 1; each is left out of the output
 * when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CheckPluginReq extends JceStruct {
    public UserBase userBase = null;
    public ArrayList<PluginVersion> versions = null;

    public CheckPluginReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (versions != null) {
            _os.write(versions, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Both templates are static, built on first use and then shared. A default UserBase serves
        // tag 0, and a one-element PluginVersion list gives the list read its element type.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        if (cache_versions == null) {
            ArrayList<PluginVersion> t_versions = new ArrayList<>();
            t_versions.add(new PluginVersion());
            cache_versions = t_versions;
        }
        versions = (ArrayList<PluginVersion>) _is.read((Object) cache_versions, 1, false);
    }

    static UserBase cache_userBase;
    static ArrayList<PluginVersion> cache_versions;
}
