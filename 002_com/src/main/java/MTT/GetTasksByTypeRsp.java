/*
 * Wraps one optional list of OfflineTask at tag 0. The list is written only when non-null and read
 * back through a shared prototype list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetTasksByTypeRsp extends JceStruct {
    public ArrayList<OfflineTask> tasks = null;

    public GetTasksByTypeRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tasks != null) {
            _os.write(tasks, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The prototype holds one OfflineTask so the decoder knows the element type. It is created
        // once for all instances.
        if (cache_tasks == null) {
            ArrayList<OfflineTask> t_tasks = new ArrayList<>();
            t_tasks.add(new OfflineTask());
            cache_tasks = t_tasks;
        }
        tasks = (ArrayList<OfflineTask>) _is.read((Object) cache_tasks, 0, false);
    }

    static ArrayList<OfflineTask> cache_tasks;
}
