/*
 * Holds a required integer code at tag 0 and an optional map from integer keys to string lists at
 * tag 1.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DomainWhiteListRsp extends JceStruct
    implements Cloneable
{
    public int code = 0;
    public Map<Integer, ArrayList<String>> domainGroups = null;

    public DomainWhiteListRsp()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        code = _is.read(code, 0, true);
        // The template's one entry, key 0 mapped to a list holding an empty string, tells the
        // stream to decode Integer keys and lists of strings. It is shared by all instances.
        if(defaultDomainGroups == null)
        {
            defaultDomainGroups = new HashMap<>();
            ArrayList<String> domains = new ArrayList<>();
            domains.add("");
            defaultDomainGroups.put(Integer.valueOf(0), domains);
        }
        domainGroups = (Map)_is.read(defaultDomainGroups, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(code, 0);
        if(domainGroups != null)
            _os.write(domainGroups, 1);
    }

    static Map<Integer, ArrayList<String>> defaultDomainGroups;

}
