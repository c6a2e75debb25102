/*
 * Holds a summary response tagged 0 to 7: an int flag, three lists of nested structs, a pair of
 * long times, a source type and a Content list. writeTo always emits the int and long fields and
 * drops null lists. readFrom reads the tags back in the same order. Each list is decoded against
 * its own static one-element prototype list, which is built the first time any instance is read
 * and then shared.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetSummaryRsp extends JceStruct {
    public int showComment = 0;
    public ArrayList<ToupaiSite> toupaiSites = null;
    public ArrayList<LockSummary> lockSummaries = null;
    public ArrayList<BoardSummaryRsp> boardSummaries = null;
    public long beginTime = 0L;
    public long endTime = 0L;
    public int sourceType = 0;
    public ArrayList<Content> contents = null;

    public GetSummaryRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(showComment, 0);
        // Lists are skipped only when null. An empty list is non-null, so it is still written
        // under its tag.
        if (toupaiSites != null) {
            _os.write(toupaiSites, 1);
        }
        if (lockSummaries != null) {
            _os.write(lockSummaries, 2);
        }
        if (boardSummaries != null) {
            _os.write(boardSummaries, 3);
        }
        // beginTime and endTime are longs written unconditionally, so tags 4 and 5 appear even
        // when both are 0.
        _os.write(beginTime, 4);
        _os.write(endTime, 5);
        _os.write(sourceType, 6);
        if (contents != null) {
            _os.write(contents, 7);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        showComment = _is.read(showComment, 0, false);
        // The single ToupaiSite inside the prototype only tells the decoder the element type. The
        // entries placed in toupaiSites are the ones decoded from the stream.
        if (cache_toupaiSites == null) {
            ArrayList<ToupaiSite> t_toupaiSites = new ArrayList<>();
            t_toupaiSites.add(new ToupaiSite());
            cache_toupaiSites = t_toupaiSites;
        }
        toupaiSites = (ArrayList<ToupaiSite>) _is.read((Object) cache_toupaiSites, 1, false);
        if (cache_lockSummaries == null) {
            ArrayList<LockSummary> t_lockSummaries = new ArrayList<>();
            t_lockSummaries.add(new LockSummary());
            cache_lockSummaries = t_lockSummaries;
        }
        lockSummaries = (ArrayList<LockSummary>) _is.read((Object) cache_lockSummaries, 2, false);
        if (cache_boardSummaries == null) {
            ArrayList<BoardSummaryRsp> t_boardSummaries = new ArrayList<>();
            t_boardSummaries.add(new BoardSummaryRsp());
            cache_boardSummaries = t_boardSummaries;
        }
        boardSummaries = (ArrayList<BoardSummaryRsp>) _is.read((Object) cache_boardSummaries, 3, false);
        beginTime = _is.read(beginTime, 4, false);
        endTime = _is.read(endTime, 5, false);
        sourceType = _is.read(sourceType, 6, false);
        // contents at tag 7 is the last field. Its prototype follows the same build-once pattern
        // as the other three lists.
        if (cache_contents == null) {
            ArrayList<Content> t_contents = new ArrayList<>();
            t_contents.add(new Content());
            cache_contents = t_contents;
        }
        contents = (ArrayList<Content>) _is.read((Object) cache_contents, 7, false);
    }

    static ArrayList<ToupaiSite> cache_toupaiSites;
    static ArrayList<LockSummary> cache_lockSummaries;
    static ArrayList<BoardSummaryRsp> cache_boardSummaries;
    static ArrayList<Content> cache_contents;
}
