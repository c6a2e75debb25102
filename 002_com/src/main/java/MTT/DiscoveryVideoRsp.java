/*
 * Holds a map from string keys to lists of GeoVideoInfo at tag 0 and a message string at tag 1,
 * decoded and encoded with matching tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DiscoveryVideoRsp extends JceStruct
{
    public Map<String, ArrayList<GeoVideoInfo>> videoGroups = null;
    public String message = "";

    public DiscoveryVideoRsp()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // The template map's single entry, an empty key mapped to a one-element list, gives the
        // stream the key and value types to decode. It is shared by every instance.
        if(defaultVideoGroups == null)
        {
            defaultVideoGroups = new HashMap<>();
            ArrayList<GeoVideoInfo> videos = new ArrayList<>();
            videos.add(new GeoVideoInfo());
            defaultVideoGroups.put("", videos);
        }
        videoGroups = (Map)_is.read(defaultVideoGroups, 0, false);
        message = _is.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        if(videoGroups != null)
            _os.write(videoGroups, 0);
        if(message != null)
            _os.write(message, 1);
    }

    static Map<String, ArrayList<GeoVideoInfo>> defaultVideoGroups;

}
