package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GroupNotificationRequest extends JceStruct {
    public GroupNotificationID e = null;
    public GroupNotificationID d = null;
    public int a = 0;
    public ArrayList<Integer> b = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
