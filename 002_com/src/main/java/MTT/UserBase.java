/*
 * Holds a device and user profile that is sent as a JCE struct and is also kept in a local binary
 * file. The no-argument constructor fills it from telephony, device-key, user-agent,
 * network-signal, Wi-Fi and account lookups, and keeps the defaults for any step that fails; the
 * boolean constructor sets only the defaults. load() builds a fresh instance, clears it with
 * reset() and then overwrites its fields from the file that save() writes, reading them in
 * save()'s order. Both file methods hold the instance's lock object, while readFrom and writeTo
 * map the fields to fixed JCE tags 0 to 23.
 */
package MTT;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.location.LocationHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class UserBase extends JceStruct implements Cloneable {
    /**
     * Decode templates for readFrom, created on first use and shared by every instance.
     */
    static byte[] cache_deviceKey;
    static ArrayList<Long> cache_idList;
    static byte[] cache_extraBytes;
    static byte[] cache_ticket;
    public String deviceId = "";
    public byte deviceKey[] = new byte[16];
    public String appVersion = "";
    public String model = "";
    public String subscriberId = "";
    public String accountId = "";
    public String networkName = "";
    /**
     * The field default is 1. The no-argument constructor sets 2 once its earlier lookups succeed,
     * and reset() sets 0.
     */
    public int platform;
    public boolean enabled;
    public String guid;
    public String networkType;
    public String language;
    public int maxCount;
    public short signalType;
    public short signalStrength;
    public String apnName;
    public String apnType;
    public byte extraBytes[];
    public ArrayList<Long> idList;
    public byte ticket[];
    public String userId;
    public String qua;
    public String userAgent;
    /**
     * Monitor for load() and save(). It belongs to each instance, so it only orders calls made on
     * the same object.
     */
    private Object lock;

    /**
     * The presets repeat the field initialisers, then the try block overwrites fields with live
     * values one step at a time. An exception or error at any step abandons the remaining steps
     * but keeps what was already assigned, so the result can be partly filled.
     */
    public UserBase() {
        deviceKey = new byte[16];
        platform = 1;
        enabled = true;
        guid = "";
        networkType = "";
        language = "";
        maxCount = 200;
        signalType = 0;
        signalStrength = 0;
        apnName = "";
        apnType = "";
        extraBytes = new byte[1];
        idList = new ArrayList<>();
        ticket = new byte[1];
        userId = "";
        qua = "";
        userAgent = "";
        lock = new Object();
        try {

            // Empty device or subscriber ids are ignored, so the "" defaults stay.
            TelephonyManager tm = DeviceUtils2.getTelephonyManager();
            if (tm != null) {
                String tmpStr = tm.getDeviceId();
                if (!StringUtils.isEmpty(tmpStr))
                    deviceId = tmpStr;
                tmpStr = tm.getSubscriberId();
                if (!StringUtils.isEmpty(tmpStr))
                    subscriberId = tmpStr;
            }

            // The stored key is used only when it is non-empty and a WUP manager exists; otherwise
            // a fresh 16-byte array takes its place.
            byte[] deviceKeyBytes = BrowserEngine.getInstance().getDeviceKeyManager().readDeviceKey();
            if (UserAgentUtils.getWupManager() != null && deviceKeyBytes != null && deviceKeyBytes.length > 0)
                deviceKey = deviceKeyBytes;
            else
                deviceKey = new byte[16];
            model = UserAgentUtils.getLocaleCode().trim();
            appVersion = UserAgentUtils.getDefaultUserAgent();
            // Set after the user-agent lookups, so a failure before this point leaves platform at
            // 1.
            platform = 2;
            UserAgentUtils.getWupManager();
            guid = WupConfig.getGuid();
            if (UserAgentUtils.getWupManager() != null)
                userAgent = UserAgentUtils.getWupManager().getUserAgent();
            apnName = Apn.getApnName(Apn.getApnTypeS());
            byte[] wifiBssidBuffer = null;
            // Nested try, so a failure while reading signal or Wi-Fi data does not skip the
            // account lookup below.
            try {
                int signal[] = new int[2];
                String name[] = new String[2];
                // The placeholders -1 and "N/A" stay when the runtime is restricted or when the
                // reader leaves an entry untouched.
                signal[0] = -1;
                signal[1] = -1;
                name[0] = "N/A";
                name[1] = "N/A";
                if (!BrowserEngine.getInstance().getRuntimeState().isRestricted())
                    BrowserEngine.getInstance().getSignalReader().readSignalInfo(signal, name);
                // Index 0 gives strength and index 1 gives type for the numbers, and network type
                // and name for the strings. The casts keep only the low 16 bits, so -1 stays -1.
                signalStrength = (short) signal[0];
                signalType = (short) signal[1];
                networkType = name[0];
                networkName = name[1];
                idList = LocationHelper.scanWifiBssids();
                wifiBssidBuffer = DeviceUtils2.getWifiBssidBytes();
            } catch (Exception ignored) {
            }
            // extraBytes keeps its one-byte default unless BSSID bytes were obtained.
            if (wifiBssidBuffer != null)
                extraBytes = wifiBssidBuffer;
            AccountManager2 am = BrowserEngine.getInstance().getAccountManager();
            // A logged-out user gets an empty account id, which overwrites any value set earlier.
            if (am.isLogined())
                accountId = am.getCurrentUserId();
            else
                accountId = "";
        } catch (Exception ignored) {
        } catch (Throwable t) {

        }
    }

    /**
     * Builds the same defaults as the no-argument constructor's presets but performs no device or
     * account lookups.
     */
    public UserBase(boolean flag) {
        deviceKey = new byte[16];
        platform = 1;
        enabled = true;
        guid = "";
        networkType = "";
        language = "";
        maxCount = 200;
        signalType = 0;
        signalStrength = 0;
        apnName = "";
        apnType = "";
        extraBytes = new byte[1];
        idList = new ArrayList<>();
        ticket = new byte[1];
        userId = "";
        qua = "";
        userAgent = "";
        lock = new Object();
    }

    /**
     * Returns a new instance and leaves this one untouched. The UserBase built here runs all the
     * device lookups, then reset() wipes them, so a missing file yields platform 0, enabled false,
     * maxCount 0 and empty strings.
     */
    public UserBase load(Context context) {
        synchronized (lock) {
            UserBase basic = new UserBase();

            basic.reset();
            File file = BrowserFileHelper
                    .getUserBaseInfFile(context);
            // A null file and an absent file both return the reset instance.
            if (file == null || !file.exists())
                return basic;
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(FileUtils
                        .openInputStream(file));
                // Field order here must match save() exactly. The first 16 bytes are taken as the
                // key, and save() writes exactly 16 key bytes, padding or truncating as needed.
                basic.deviceKey = FileUtils.read(dataInputStream,
                        16);
                basic.deviceId = dataInputStream.readUTF();
                basic.appVersion = dataInputStream.readUTF();
                basic.model = dataInputStream.readUTF();
                basic.subscriberId = dataInputStream.readUTF();
                basic.accountId = dataInputStream.readUTF();
                basic.networkName = dataInputStream.readUTF();
                basic.guid = dataInputStream.readUTF();
                basic.networkType = dataInputStream.readUTF();
                basic.language = dataInputStream.readUTF();
                basic.apnName = dataInputStream.readUTF();
                basic.apnType = dataInputStream.readUTF();
                basic.userId = dataInputStream.readUTF();
                basic.qua = dataInputStream.readUTF();
                basic.userAgent = dataInputStream.readUTF();
                basic.platform = dataInputStream.readInt();
                basic.enabled = dataInputStream.readBoolean();
                basic.maxCount = dataInputStream.readInt();
                basic.signalType = dataInputStream.readShort();
                basic.signalStrength = dataInputStream.readShort();
                // Each collection is stored as an int count followed by its elements; for example,
                // a stored count of 2 is followed by two 8-byte longs.
                int idSize = dataInputStream.readInt();
                ArrayList<Long> ids = new ArrayList<>();
                for (int i = 0; i < idSize; i++)
                    ids.add(Long.valueOf(dataInputStream.readLong()));

                basic.idList = ids;
                int extraSize = dataInputStream.readInt();
                // A negative size throws NegativeArraySizeException, and a corrupt huge size may
                // raise OutOfMemoryError. Both are caught below, leaving the fields not yet read
                // at their reset values.
                byte bytes[] = new byte[extraSize];
                for (int i = 0; i < extraSize; i++)
                    bytes[i] = dataInputStream.readByte();

                basic.extraBytes = bytes;
                extraSize = dataInputStream.readInt();
                bytes = new byte[extraSize];
                for (int i = 0; i < extraSize; i++)
                    bytes[i] = dataInputStream.readByte();

                basic.ticket = bytes;
            } catch (IOException e) {
            } catch (OutOfMemoryError ooe) {
            } catch (Exception e) {
            } finally {
                // Closing is best-effort: a close failure is ignored and the instance is still
                // returned, however far reading got.
                try {
                    if (dataInputStream != null) {

                        dataInputStream.close();
                    }
                } catch (IOException ioe) {

                }
            }
            return basic;
        }
    }

    /**
     * Sets every persisted field to empty or zero and gives fresh arrays and a fresh list. Unlike
     * the constructors it sets platform 0, enabled false and maxCount 0. The lock is left alone.
     */
    public void reset() {
        deviceId = "";
        deviceKey = new byte[16];
        appVersion = "";
        model = "";
        subscriberId = "";
        accountId = "";
        networkName = "";
        platform = 0;
        enabled = false;
        guid = "";
        networkType = "";
        language = "";
        maxCount = 0;
        signalType = 0;
        signalStrength = 0;
        apnName = "";
        apnType = "";
        extraBytes = new byte[1];
        idList = new ArrayList<>();
        ticket = new byte[1];
        userId = "";
        qua = "";
        userAgent = "";
    }

    /**
     * Writes this instance's fields to the profile file in the order load() reads them. Any
     * exception is swallowed, so a failure midway leaves a file that ends at that field, and
     * load() then reads up to the break.
     */
    public void save() {
        synchronized (lock) {
            DataOutputStream dataOutputStream = null;
            // file.exists() is called with no null check, so a null file throws
            // NullPointerException, which the Exception catch swallows, and nothing is written.
            File file = BrowserFileHelper.getUserBaseInfFile(BrowserEngine.getInstance()
                    .getContext());
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                dataOutputStream = new DataOutputStream(FileUtils
                        .openOutputStream(file));

                // Arrays.copyOf pads with zeros or truncates. For example, a 20-byte key writes
                // its first 16 bytes, and a 4-byte key writes those 4 bytes followed by 12 zeros.
                dataOutputStream.write(Arrays.copyOf(deviceKey, 16), 0,
                        16);
                // writeUTF throws on a null string and on text longer than 65535 encoded bytes;
                // either case ends the save at that field.
                dataOutputStream.writeUTF(deviceId);
                dataOutputStream.writeUTF(appVersion);
                dataOutputStream.writeUTF(model);
                dataOutputStream.writeUTF(subscriberId);
                dataOutputStream.writeUTF(accountId);
                dataOutputStream.writeUTF(networkName);
                dataOutputStream.writeUTF(guid);
                dataOutputStream.writeUTF(networkType);
                dataOutputStream.writeUTF(this.language);
                dataOutputStream.writeUTF(apnName);
                dataOutputStream.writeUTF(apnType);
                dataOutputStream.writeUTF(userId);
                dataOutputStream.writeUTF(qua);
                dataOutputStream.writeUTF(userAgent);
                dataOutputStream.writeInt(platform);
                dataOutputStream.writeBoolean(enabled);
                dataOutputStream.writeInt(maxCount);
                dataOutputStream.writeShort(signalType);
                dataOutputStream.writeShort(signalStrength);
                // The count goes first so load() knows how many longs follow.
                dataOutputStream.writeInt(idList.size());
                for (Long ll : idList)
                    dataOutputStream.writeLong(ll);

                // Each byte array is written as an int length followed by its bytes one at a time,
                // matching load()'s per-byte reads.
                dataOutputStream.writeInt(extraBytes.length);
                byte extra[] = extraBytes;
                for (byte b : extra)
                    dataOutputStream.writeByte(b);

                dataOutputStream.writeInt(ticket.length);
                byte ticketBytes[] = ticket;
                for (byte b : ticketBytes)
                    dataOutputStream.writeByte(b);

            } catch (IOException e) {
            } catch (Exception e) {

            } finally {
                try {
                    if (dataOutputStream != null) {

                        dataOutputStream.close();
                    }
                } catch (IOException ioe) {

                }
            }
        }
    }

    /**
     * The class is Cloneable, so the catch is not expected to run. If it did, the assert fires
     * only when assertions are enabled, and otherwise null is returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    /**
     * Tags 0 to 5 are required, so the JCE reader fails if any is missing; all later tags are
     * optional. Primitive reads pass the current value as the fallback, so an absent optional tag
     * keeps that value.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        deviceId = _is.readString(0, true);
        if (cache_deviceKey == null) {
            cache_deviceKey = (new byte[]{
                0
            });
        }
        deviceKey = _is.read(cache_deviceKey, 1, true);
        appVersion = _is.readString(2, true);
        model = _is.readString(3, true);
        subscriberId = _is.readString(4, true);
        accountId = _is.readString(5, true);
        networkName = _is.readString(6, false);
        platform = _is.read(platform, 7, false);
        enabled = _is.read(enabled, 8, false);
        guid = _is.readString(9, false);
        networkType = _is.readString(10, false);
        language = _is.readString(11, false);
        maxCount = _is.read(maxCount, 12, false);
        signalType = _is.read(signalType, 13, false);
        signalStrength = _is.read(signalStrength, 14, false);
        apnName = _is.readString(15, false);
        apnType = _is.readString(16, false);
        if (cache_extraBytes == null) {
            cache_extraBytes = (new byte[]{
                0
            });
        }
        extraBytes = _is.read(cache_extraBytes, 17, false);
        if (cache_idList == null) {
            cache_idList = new ArrayList<>();
            Long defaultId = 0L;
            cache_idList.add(defaultId);
        }
        // Tag 18 is used neither here nor in writeTo. The list template holds one Long so the
        // decoder knows the element type, and the raw cast assigns it as ArrayList<Long>.
        idList = (ArrayList) _is.read(cache_idList, 19, false);
        if (cache_ticket == null) {
            cache_ticket = (new byte[]{
                0
            });
        }
        ticket = _is.read(cache_ticket, 20, false);
        userId = _is.readString(21, false);
        qua = _is.readString(22, false);
        userAgent = _is.readString(23, false);
    }

    /**
     * Tags 0 and 2 to 5 are written without a null check, in line with their required status in
     * readFrom. Every other reference field is skipped when null.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(deviceId, 0);
        if (deviceKey != null) {
            _os.write(deviceKey, 1);
        }
        _os.write(appVersion, 2);
        _os.write(model, 3);
        _os.write(subscriberId, 4);
        _os.write(accountId, 5);
        if (networkName != null) {
            _os.write(networkName, 6);
        }
        _os.write(platform, 7);
        _os.write(enabled, 8);
        if (guid != null) {
            _os.write(guid, 9);
        }
        if (networkType != null) {
            _os.write(networkType, 10);
        }
        if (language != null) {
            _os.write(language, 11);
        }
        _os.write(maxCount, 12);
        _os.write(signalType, 13);
        _os.write(signalStrength, 14);
        if (apnName != null) {
            _os.write(apnName, 15);
        }
        if (apnType != null) {
            _os.write(apnType, 16);
        }
        if (extraBytes != null) {
            _os.write(extraBytes, 17);
        }
        if (idList != null) {
            _os.write(idList, 19);
        }
        if (ticket != null) {
            _os.write(ticket, 20);
        }
        if (userId != null) {
            _os.write(userId, 21);
        }
        if (qua != null) {
            _os.write(qua, 22);
        }
        if (userAgent != null) {
            _os.write(userAgent, 23);
        }
    }
}
