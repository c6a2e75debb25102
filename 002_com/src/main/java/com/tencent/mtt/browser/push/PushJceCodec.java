/*
 * Converts between JCE byte arrays and the MTT message structs used by push handling. Every decode
 * method is a one-line call into decodeStruct with a fixed struct class, given either a raw byte
 * array or the msgData bytes of a RawPushData. encodeStruct goes the other way. Both directions
 * set UTF-8 as the string encoding and report failure by returning null rather than throwing.
 */
package com.tencent.mtt.browser.push;

import MTT.AppMsg;
import MTT.ChgIconMsg;
import MTT.CmdMsg;
import MTT.CommContentPV;
import MTT.CommMsg;
import MTT.ETPV;
import MTT.ExtendMsg;
import MTT.LightAppAction;
import MTT.ReadOpInfo;
import MTT.STCommonAppInfo;
import MTT.StatInfo;
import MTT.StatMetrics;
import MTT.TipsMsg;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;
import MTT.WupCostList;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.mtt.base.stat.CommStatData;

public class PushJceCodec {

    public static MTT.Message decodeMessage(byte[] data) {
        return decodeStruct(MTT.Message.class, data);
    }

    /**
     * Reads data.msgData, so data itself must not be null; a null or empty msgData just gives
     * null.
     */
    public static TipsMsg decodeTipsMsg(RawPushData data) {
        return decodeStruct(TipsMsg.class, data.msgData);
    }

    /**
     * Builds an empty instance through the no-argument constructor and lets it fill itself from
     * the stream. Null or zero-length input returns null before the class is touched. Any
     * Throwable from instantiation or reading also yields null, such as malformed or truncated
     * bytes or a class without an accessible no-argument constructor, so callers must null-check
     * the result.
     */
    public static <T extends JceStruct> T decodeStruct(Class<T> clazz, byte[] data) {
        T obj = null;
        try {
            if (data != null && data.length != 0) {
                obj = clazz.newInstance();

                JceInputStream ip = new JceInputStream(data);
                // JCE string fields are decoded as UTF-8, the same encoding encodeStruct writes
                // with, so a struct encoded here decodes back to equal strings.
                ip.setServerEncoding("UTF-8");
                obj.readFrom(ip);
            }
        } catch (Throwable e) {
            obj = null;
        }
        return obj;
    }

    /**
     * Serializes the struct into a fresh byte array; returns null when the struct is null or
     * writing throws an Exception.
     */
    public static byte[] encodeStruct(JceStruct struct) {
        byte[] data = null;

        if (struct != null) {
            JceOutputStream jos;
            try {
                jos = new JceOutputStream();
                jos.setServerEncoding("UTF-8");
                struct.writeTo(jos);
                data = jos.toByteArray();
            } catch (Exception e) {
                data = null;
            }
        }
        return data;
    }

    public static AppMsg decodeAppMsg(RawPushData data) {
        return decodeStruct(AppMsg.class, data.msgData);
    }

    public static ExtendMsg decodeExtendMsg(byte[] byteData) {
        return decodeStruct(ExtendMsg.class, byteData);
    }

    public static ChgIconMsg decodeChgIconMsg(RawPushData data) {
        return decodeStruct(ChgIconMsg.class, data.msgData);
    }

    public static ReadOpInfo decodeReadOpInfo(byte[] byFlowQuery) {
        return decodeStruct(ReadOpInfo.class, byFlowQuery);
    }

    public static CommMsg decodeCommMsg(RawPushData data) {
        return decodeStruct(CommMsg.class, data.msgData);
    }

    public static StatInfo decodeStatInfo(byte[] mContentData) {
        return decodeStruct(StatInfo.class, mContentData);
    }

    public static CmdMsg decodeCmdMsg(RawPushData data) {
        return decodeStruct(CmdMsg.class, data.msgData);
    }

    public static VideoStatPlayInfo decodeVideoStatPlayInfo(byte[] buffer) {
        return decodeStruct(VideoStatPlayInfo.class, buffer);
    }

    public static LightAppAction decodeLightAppAction(byte[] buffer)
    {
        return decodeStruct(LightAppAction.class, buffer);
    }

    public static UserBehaviorPV decodeUserBehaviorPV(byte[] buffer)
    {
        return decodeStruct(UserBehaviorPV.class, buffer);
    }

    public static CommStatData decodeCommStatData(byte[] buffer) {
        return decodeStruct(CommStatData.class, buffer);
    }

    public static STCommonAppInfo decodeSTCommonAppInfo(byte[] buffer) {
        return decodeStruct(STCommonAppInfo.class, buffer);
    }

    public static ETPV decodeETPV(byte[] buffer) {
        return decodeStruct(ETPV.class, buffer);
    }

    public static CommContentPV decodeCommContentPV(byte[] buffer) {
        return decodeStruct(CommContentPV.class, buffer);
    }

    public static StatMetrics decodeStatMetrics(byte[] mContentData) {
        return decodeStruct(StatMetrics.class, mContentData);
    }

    public static WupCostList decodeWupCostList(byte[] mContentData) {
        return decodeStruct(WupCostList.class, mContentData);
    }

}
