/*
 * Holds an int ret and a list of ActionResultU as JCE tags 0 and 1; the list is omitted when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommitResultU extends JceStruct {
    public int ret = 0;
    public ArrayList<ActionResultU> actionResults = null;

    public CommitResultU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (actionResults != null) {
            _os.write(actionResults, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        // The static one-element list is created on the first read only and then shared. Its
        // default ActionResultU tells the reader which element type to build.
        if (cache_actionResults == null) {
            ArrayList<ActionResultU> t_actionResults = new ArrayList<>();
            t_actionResults.add(new ActionResultU());
            cache_actionResults = t_actionResults;
        }
        actionResults = (ArrayList<ActionResultU>) _is.read((Object) cache_actionResults, 1, false);
    }

    static ArrayList<ActionResultU> cache_actionResults;
}
