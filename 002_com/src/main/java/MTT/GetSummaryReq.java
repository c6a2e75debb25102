/*
 * Serializes a summary request of thirteen tagged fields: paging sizes, a nested SummaryBaseReq,
 * network type, an index range and picture settings. Every primitive, including the two booleans
 * and the float, is written on each call. As a result, only tag 2 can be missing, and only when
 * baseReq is null. readFrom reads tags 0 to 12 in the same ascending order, all as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSummaryReq extends JceStruct {
    public int maxPageSize = 0;
    public int pageSize = 0;
    public SummaryBaseReq baseReq = null;
    public int requestType = 0;
    public boolean authorMode = false;
    public int networkType = 0;
    public int beginIndex = 0;
    public int endIndex = 0;
    public boolean needPicture = false;
    public int picQuality = 0;
    public int picWidth = 0;
    public int picHeight = 0;
    public float density = 0f;

    public GetSummaryReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The tag numbers here and in readFrom must stay paired. Moving density off tag 12 on one
        // side only would leave the reader unable to find it at tag 12.
        _os.write(maxPageSize, 0);
        _os.write(pageSize, 1);
        if (baseReq != null) {
            _os.write(baseReq, 2);
        }
        _os.write(requestType, 3);
        _os.write(authorMode, 4);
        _os.write(networkType, 5);
        _os.write(beginIndex, 6);
        _os.write(endIndex, 7);
        _os.write(needPicture, 8);
        _os.write(picQuality, 9);
        _os.write(picWidth, 10);
        _os.write(picHeight, 11);
        _os.write(density, 12);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        maxPageSize = _is.read(maxPageSize, 0, false);
        pageSize = _is.read(pageSize, 1, false);
        // baseReq is decoded through a shared static prototype created on the first call.
        if (cache_baseReq == null) {
            cache_baseReq = new SummaryBaseReq();
        }
        baseReq = (SummaryBaseReq) _is.read(cache_baseReq, 2, false);
        requestType = _is.read(requestType, 3, false);
        authorMode = _is.read(authorMode, 4, false);
        networkType = _is.read(networkType, 5, false);
        beginIndex = _is.read(beginIndex, 6, false);
        endIndex = _is.read(endIndex, 7, false);
        needPicture = _is.read(needPicture, 8, false);
        picQuality = _is.read(picQuality, 9, false);
        picWidth = _is.read(picWidth, 10, false);
        picHeight = _is.read(picHeight, 11, false);
        // density travels as a float at tag 12 and is the last field read.
        density = _is.read(density, 12, false);
    }

    static SummaryBaseReq cache_baseReq;
}
