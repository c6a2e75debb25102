package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One entry of the JS API whitelist (jsapi.getWhitelistData): a page API, named as the bridge asks for it
 * ("x5mtt.share"), and the domains whose pages may call it. No caller names the tags; 0 and 1 are assumed.
 */
public final class JSApiWhitelistItem extends JceStruct {
    public String api = "";
    public ArrayList<String> domains = null;

    public JSApiWhitelistItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (api != null) {
            _os.write(api, 0);
        }
        if (domains != null) {
            _os.write(domains, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        api = _is.read(api, 0, false);
        if (cache_domains == null) {
            ArrayList<String> t_domains = new ArrayList<>();
            t_domains.add("");
            cache_domains = t_domains;
        }
        domains = (ArrayList<String>) _is.read((Object) cache_domains, 1, false);
    }

    static ArrayList<String> cache_domains;
}
