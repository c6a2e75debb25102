/*
 * Holds a list of ExtDomain structs and three integers as optional JCE tags 0 to 3, with priority
 * starting at -1 rather than 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DomainRspNew extends JceStruct
{
    public ArrayList<ExtDomain> domains = null;
    public int status = 0;
    public int priority = -1;
    public int count = 0;

    public DomainRspNew()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        if(defaultExtDomains == null)
        {
            defaultExtDomains = new ArrayList<>();
            ExtDomain extdomain = new ExtDomain();
            defaultExtDomains.add(extdomain);
        }
        domains = (ArrayList)_is.read(defaultExtDomains, 0, false);
        // Each integer is read with its current value as the fallback, so an absent tag keeps that
        // value; a fresh object missing tag 2 keeps priority at -1.
        status = _is.read(status, 1, false);
        priority = _is.read(priority, 2, false);
        count = _is.read(count, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        if(domains != null)
            _os.write(domains, 0);
        _os.write(status, 1);
        _os.write(priority, 2);
        _os.write(count, 3);
    }

    static ArrayList<ExtDomain> defaultExtDomains;

}
