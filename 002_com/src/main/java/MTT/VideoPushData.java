package MTT;

public final class VideoPushData extends com.tencent.mtt.video.export.taf.jce.JceStruct {
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
    }
}
