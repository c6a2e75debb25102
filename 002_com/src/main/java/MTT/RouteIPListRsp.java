/*
 * Carries a list of JoinIPInfo at tag 0 and a routeKey string at tag 1 for JCE encoding.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RouteIPListRsp extends JceStruct {
    public ArrayList<JoinIPInfo> ipInfos = null;
    public String routeKey = "";

    public RouteIPListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (ipInfos != null) {
            _os.write(ipInfos, 0);
        }
        if (routeKey != null) {
            _os.write(routeKey, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The one-element template list is created on the first decode and shared by every
        // instance afterward. The JoinIPInfo inside it tells the reader the element type.
        if (cache_ipInfos == null) {
            ArrayList<JoinIPInfo> t_ipInfos = new ArrayList<>();
            t_ipInfos.add(new JoinIPInfo());
            cache_ipInfos = t_ipInfos;
        }
        ipInfos = (ArrayList<JoinIPInfo>) _is.read((Object) cache_ipInfos, 0, false);
        // routeKey keeps its current value when tag 1 is missing.
        routeKey = _is.read(routeKey, 1, false);
    }

    static ArrayList<JoinIPInfo> cache_ipInfos;
}
