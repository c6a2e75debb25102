/*
 * Lists plugins as a single JCE list of PluginInfoNew at tag 0, skipped on write when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PluginRspNew extends JceStruct {
    public ArrayList<PluginInfoNew> plugins = null;

    public PluginRspNew() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (plugins != null) {
            _os.write(plugins, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The one-element list is a prototype telling the stream the element type; it is static,
        // made once, and its entry is not part of the result.
        if (cache_plugins == null) {
            ArrayList<PluginInfoNew> t_plugins = new ArrayList<>();
            t_plugins.add(new PluginInfoNew());
            cache_plugins = t_plugins;
        }
        plugins = (ArrayList<PluginInfoNew>) _is.read((Object) cache_plugins, 0, false);
    }

    static ArrayList<PluginInfoNew> cache_plugins;
}
