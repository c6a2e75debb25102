/*
 * Holds one video playback quality report of 23 fields under JCE tags 0 to 22: play URL and
 * timings, video id, container and coding formats, rate, resolution, several error codes, player
 * type, download size and time, play IP, HTTP status, log text and connection timings. writeTo
 * emits every primitive unconditionally and skips the six string fields and the videoName byte
 * array when null. readFrom restores each field with the same tag, as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoStatQualityNew extends JceStruct {
    public String playUrl = "";
    public long playTime = 0L;
    public long totalTime = 0L;
    public long videoId = 0L;
    public String containerFormat = "";
    public String codingFormat = "";
    public int rate = 0;
    public int resolutionX = 0;
    public int resolutionY = 0;
    public int errorCode = 0;
    /**
     * playerType is a byte, so the byte overloads of write and read handle tag 10.
     */
    public byte playerType = (byte) 0;
    public long playErrorTime = 0L;
    /**
     * videoName is a byte array rather than a String and starts null, so tag 12 is absent until a
     * caller sets it.
     */
    public byte[] videoName = null;
    public String errorSrcJumpUrl = "";
    public long downloadSize = 0L;
    public long downloadTime = 0L;
    public String playIp = "";
    public int httpStatus = 0;
    public int playerErrorCode = 0;
    public long dataFlowTime = 0L;
    public String javaLog = "";
    public long connectTime = 0L;
    public long playStartTime = 0L;

    public VideoStatQualityNew() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (playUrl != null) {
            _os.write(playUrl, 0);
        }
        _os.write(playTime, 1);
        _os.write(totalTime, 2);
        _os.write(videoId, 3);
        if (containerFormat != null) {
            _os.write(containerFormat, 4);
        }
        if (codingFormat != null) {
            _os.write(codingFormat, 5);
        }
        _os.write(rate, 6);
        _os.write(resolutionX, 7);
        _os.write(resolutionY, 8);
        _os.write(errorCode, 9);
        // Tag numbers run 0 to 22 in field order; a peer decodes by tag, so renumbering any field
        // breaks messages exchanged with it.
        _os.write(playerType, 10);
        _os.write(playErrorTime, 11);
        if (videoName != null) {
            _os.write(videoName, 12);
        }
        if (errorSrcJumpUrl != null) {
            _os.write(errorSrcJumpUrl, 13);
        }
        _os.write(downloadSize, 14);
        _os.write(downloadTime, 15);
        if (playIp != null) {
            _os.write(playIp, 16);
        }
        _os.write(httpStatus, 17);
        _os.write(playerErrorCode, 18);
        _os.write(dataFlowTime, 19);
        if (javaLog != null) {
            _os.write(javaLog, 20);
        }
        _os.write(connectTime, 21);
        _os.write(playStartTime, 22);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read passes the current value as its default and false as not required, so a
        // sender that omits any tags still decodes, and those fields stay zero, empty or null.
        playUrl = _is.read(playUrl, 0, false);
        playTime = _is.read(playTime, 1, false);
        totalTime = _is.read(totalTime, 2, false);
        videoId = _is.read(videoId, 3, false);
        containerFormat = _is.read(containerFormat, 4, false);
        codingFormat = _is.read(codingFormat, 5, false);
        rate = _is.read(rate, 6, false);
        resolutionX = _is.read(resolutionX, 7, false);
        resolutionY = _is.read(resolutionY, 8, false);
        errorCode = _is.read(errorCode, 9, false);
        playerType = _is.read(playerType, 10, false);
        playErrorTime = _is.read(playErrorTime, 11, false);
        videoName = _is.read(videoName, 12, false);
        errorSrcJumpUrl = _is.read(errorSrcJumpUrl, 13, false);
        downloadSize = _is.read(downloadSize, 14, false);
        downloadTime = _is.read(downloadTime, 15, false);
        playIp = _is.read(playIp, 16, false);
        httpStatus = _is.read(httpStatus, 17, false);
        playerErrorCode = _is.read(playerErrorCode, 18, false);
        dataFlowTime = _is.read(dataFlowTime, 19, false);
        javaLog = _is.read(javaLog, 20, false);
        connectTime = _is.read(connectTime, 21, false);
        playStartTime = _is.read(playStartTime, 22, false);
    }
}
