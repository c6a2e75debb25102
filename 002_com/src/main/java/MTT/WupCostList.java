/*
 * Collects WupCostData entries in a list at JCE tag 0. The list is built up through addCostData
 * and decoded against a one-element static prototype list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WupCostList extends JceStruct {
    public ArrayList<WupCostData> costDataList = null;

    public WupCostList() {
    }

    /**
     * Creates the list on the first call, so an instance that never had data added writes nothing;
     * each call appends, keeping order and duplicates.
     */
    public void addCostData(WupCostData data) {
        if (costDataList == null) {
            costDataList = new ArrayList<>();
        }
        costDataList.add(data);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (costDataList != null) {
            _os.write(costDataList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_costDataList == null) {
            ArrayList<WupCostData> t_costDataList = new ArrayList<>();
            t_costDataList.add(new WupCostData());
            cache_costDataList = t_costDataList;
        }
        costDataList = (ArrayList<WupCostData>) _is.read((Object) cache_costDataList, 0, false);
    }

    static ArrayList<WupCostData> cache_costDataList;
}
