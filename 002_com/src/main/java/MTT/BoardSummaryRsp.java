/*
 * Carries a list of BoardSummary entries, a board id, a title and two int layout values as JCE
 * tags 0 to 4. The list and the strings are left out when null; boardLayout and boardStyle are
 * written every time.
 */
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

    public BoardSummaryRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (summaries != null) {
            _os.write(summaries, 0);
        }
        if (boardId != null) {
            _os.write(boardId, 1);
        }
        if (boardTitle != null) {
            _os.write(boardTitle, 2);
        }
        _os.write(boardLayout, 3);
        _os.write(boardStyle, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The single placeholder BoardSummary marks the element type for tag 0; the list is built
        // on the first read and reused for every later one.
        if (cache_summaries == null) {
            ArrayList<BoardSummary> t_summaries = new ArrayList<>();
            t_summaries.add(new BoardSummary());
            cache_summaries = t_summaries;
        }
        summaries = (ArrayList<BoardSummary>) _is.read((Object) cache_summaries, 0, false);
        boardId = _is.read(boardId, 1, false);
        boardTitle = _is.read(boardTitle, 2, false);
        boardLayout = _is.read(boardLayout, 3, false);
        boardStyle = _is.read(boardStyle, 4, false);
    }

    static ArrayList<BoardSummary> cache_summaries;
}
