package MTT;

public final class GetCardListReq extends com.qq.taf.jce.JceStruct {
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
    }
}
