/*
 * Decodes and encodes four string lists, a version number and a list of ExtDomain structs as JCE
 * tags 0 to 5. Tags 0 and 1 are read as required, so a stream missing either fails rather than
 * defaulting; the other tags are optional. Each list is read against a static one-element template
 * that is built on first use and shared by all instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DomainRsp extends JceStruct
{
    public ArrayList<String> hosts = null;
    public int version = 0;
    public ArrayList<String> aliases = null;
    public ArrayList<String> blockedDomains = null;
    public ArrayList<String> redirects = null;
    public ArrayList<ExtDomain> extDomains = null;

    public DomainRsp()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // An empty string as the only element marks the list as holding strings; the same pattern
        // repeats for tags 2 to 4.
        if(defaultHosts == null)
        {
            defaultHosts = new ArrayList<>();
            defaultHosts.add("");
        }
        hosts = (ArrayList)_is.read(defaultHosts, 0, true);
        version = _is.read(version, 1, true);
        if(defaultAliases == null)
        {
            defaultAliases = new ArrayList<>();
            defaultAliases.add("");
        }
        aliases = (ArrayList)_is.read(defaultAliases, 2, false);
        if(defaultBlockedDomains == null)
        {
            defaultBlockedDomains = new ArrayList<>();
            defaultBlockedDomains.add("");
        }
        blockedDomains = (ArrayList)_is.read(defaultBlockedDomains, 3, false);
        if(defaultRedirects == null)
        {
            defaultRedirects = new ArrayList<>();
            defaultRedirects.add("");
        }
        redirects = (ArrayList)_is.read(defaultRedirects, 4, false);
        // The template holds one default ExtDomain, so the stream decodes each element of tag 5 as
        // that struct.
        if(defaultExtDomains == null)
        {
            defaultExtDomains = new ArrayList<>();
            ExtDomain extdomain = new ExtDomain();
            defaultExtDomains.add(extdomain);
        }
        extDomains = (ArrayList)_is.read(defaultExtDomains, 5, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // hosts and version are always written, matching that readFrom requires them.
        _os.write(hosts, 0);
        _os.write(version, 1);
        if(aliases != null)
            _os.write(aliases, 2);
        if(blockedDomains != null)
            _os.write(blockedDomains, 3);
        if(redirects != null)
            _os.write(redirects, 4);
        if(extDomains != null)
            _os.write(extDomains, 5);
    }

    static ArrayList<String> defaultHosts;

    static ArrayList<String> defaultAliases;

    static ArrayList<String> defaultBlockedDomains;

    static ArrayList<String> defaultRedirects;

    static ArrayList<ExtDomain> defaultExtDomains;

}
