package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BoardSummaryRsp extends JceStruct {
    public ArrayList<BoardSummary> summaries = null;
    public String boardId = "";
    public String boardTitle = "";
    public int boardLayout = 0;
    public int boardStyle = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
