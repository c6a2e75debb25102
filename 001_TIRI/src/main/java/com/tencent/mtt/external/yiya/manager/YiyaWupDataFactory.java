package com.tencent.mtt.external.yiya.manager;

import TIRI.EAudioCompress;
import TIRI.EAudioEngine;
import TIRI.EWXAudioCompress;
import TIRI.EWXFileType;
import TIRI.SESSION_STATUS;
import TIRI.TIRI_CMD;
import TIRI.TIRI_SCENE;
import TIRI.Voice2TxtReq;
import TIRI.VoiceEngine;
import TIRI.WXAudioParm;
import TIRI.YiyaReq;
import TIRI.YiyaSilentReq;
import TIRI.YiyaTerminalReq;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.base.utils.TeaCipher;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import MTT.UserBase;

import java.nio.charset.StandardCharsets;

/**
 * Builds the voice plug-in's WUP requests from the TIRI structs, each under the parameter name
 * "stReq", and decodes the JCE bytes that come back inside a reply.
 */
public final class YiyaWupDataFactory {
    static final String SERVANT = "yiya";
    static final String FUNC_PROCESS = "process";
    static final String FUNC_SILENT = "silent";
    static final String FUNC_VOICE2TXT = "voice2txt";
    static final String PARAM_REQ = "stReq";
    /** The protocol version, the same that the card pages are told in getStatus. */
    static final int VERSION = 52;
    /** The sample rate the recognizer records at. */
    static final int VOICE_RATE = 16000;

    private YiyaWupDataFactory() {
    }

    /** Clears the server's dialogue context for this GUID. */
    public static WUPRequest createCleanReq(String guid) {
        YiyaSilentReq req = new YiyaSilentReq();
        req.vcGUID = guidBytes(guid);
        req.iVersion = VERSION;
        req.iSessionStatus = SESSION_STATUS._SESSION_STATUS_CLEAR;
        UserBase user = BrowserEngine.getInstance().getUserBase();
        req.sQUA = user.qua;
        req.sIMEI = user.deviceId;
        req.sPkgName = packageName();
        return build(FUNC_SILENT, req);
    }

    /** Sends recognized or typed text; its UTF-8 bytes are the request's data, not compressed. */
    public static WUPRequest createTextInputReq(String text, String guid, int ePrecision, int eRate) {
        if (text == null) {
            return null;
        }
        YiyaReq req = newYiyaReq(guid);
        req.ePrecision = ePrecision;
        req.eRate = eRate;
        req.eCompressCode = EAudioCompress._ENOCODE;
        req.vcData = text.getBytes(StandardCharsets.UTF_8);
        return build(FUNC_PROCESS, req);
    }

    /** Reports the location found at start-up as a terminal command. */
    public static WUPRequest createStartupUploadLBSReq(byte[] address, String guid) {
        YiyaReq req = newYiyaReq(guid);
        req.stTermReq = new YiyaTerminalReq();
        req.stTermReq.iScene = TIRI_SCENE._TIRI_SCENE_TERMINAL;
        req.stTermReq.iCmd = TIRI_CMD._TIRI_CMD_UPLOAD_LBS;
        req.stTermReq.vcParam = address;
        return build(FUNC_PROCESS, req);
    }

    /** Sends one compressed voice package of the recognizer to be turned into text. */
    public static WUPRequest createVoiceReq(int bid, byte[] voiceData, String guid, String hotWord) {
        WXAudioParm parm = new WXAudioParm();
        parm.iRate = VOICE_RATE;
        parm.eCompress = EWXAudioCompress._WX_ZIP_SPEEX;
        parm.eFileType = EWXFileType._WX_FILE_RAW;
        parm.urlArgs = hotWord;
        VoiceEngine engine = new VoiceEngine();
        engine.eAudEng = EAudioEngine._EAudioEngine_WX;
        engine.vcAudioParm = encode(parm);
        engine.vcData = voiceData;
        Voice2TxtReq req = new Voice2TxtReq();
        req.iBid = bid;
        req.sQUA = BrowserEngine.getInstance().getUserBase().qua;
        req.vcGUID = guidBytes(guid);
        req.stVoiceEngine = engine;
        return build(FUNC_VOICE2TXT, req);
    }

    /** Fills struct from data; false when there is nothing to read or the bytes do not decode. */
    public static boolean decode(JceStruct struct, byte[] data) {
        if (struct == null || data == null || data.length == 0) {
            return false;
        }
        try {
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            struct.readFrom(in);
            return true;
        } catch (Exception | OutOfMemoryError e) {
            return false;
        }
    }

    /** Encrypts data (a location) with the key the app shares with its server. */
    public static byte[] encodeData(byte[] data) {
        return new TeaCipher().encrypt(data, CryptoUtils.LOGIN_KEY);
    }

    static byte[] encode(JceStruct struct) {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding("UTF-8");
        struct.writeTo(out);
        return out.toByteArray();
    }

    private static YiyaReq newYiyaReq(String guid) {
        YiyaReq req = new YiyaReq();
        req.vcGUID = guidBytes(guid);
        req.iVersion = VERSION;
        UserBase user = BrowserEngine.getInstance().getUserBase();
        req.sQUA = user.qua;
        req.sIMEI = user.deviceId;
        req.sPkgName = packageName();
        return req;
    }

    private static WUPRequest build(String func, JceStruct req) {
        WUPRequest wup = new WUPRequest(SERVANT, func);
        wup.put(PARAM_REQ, req);
        return wup;
    }

    private static byte[] guidBytes(String guid) {
        return guid == null || guid.length() == 0 ? null : StringUtils.hexStringToByte(guid);
    }

    private static String packageName() {
        Context context = BrowserEngine.getInstance().getContext();
        return context != null ? context.getPackageName() : "";
    }
}
