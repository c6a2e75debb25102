/*
 * Batches a list of ClickEvent structs at JCE tag 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MultiClickEvent extends JceStruct {
    public ArrayList<ClickEvent> events = null;

    public MultiClickEvent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (events != null) {
            _os.write(events, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The one-element template list tells the stream to decode each entry as a ClickEvent. It
        // is static and built once, on the first readFrom.
        if (cache_events == null) {
            ArrayList<ClickEvent> t_events = new ArrayList<>();
            t_events.add(new ClickEvent());
            cache_events = t_events;
        }
        events = (ArrayList<ClickEvent>) _is.read((Object) cache_events, 0, false);
    }

    static ArrayList<ClickEvent> cache_events;
}
