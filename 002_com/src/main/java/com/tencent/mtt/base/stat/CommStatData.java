package com.tencent.mtt.base.stat;

import MTT.STCommonAppInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * A named statistic with string parameters. Type 1 replaces the entry of the same name, type 0
 * adds its count to the entry with the same statKey, other types are reported as they are.
 */
public class CommStatData extends JceStruct {
    public String name = "";
    public int type = 0;
    public String statKey = "";
    public int count = 1;
    public HashMap<String, String> params = new HashMap<String, String>();

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /** The name, type, count and parameters as one string map. */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>(params);
        map.put("name", name);
        map.put("type", String.valueOf(type));
        map.put("count", String.valueOf(count));
        if (statKey != null && statKey.length() > 0) {
            map.put("statKey", statKey);
        }
        return map;
    }

    public STCommonAppInfo toCommonAppInfo() {
        STCommonAppInfo info = new STCommonAppInfo();
        info.appName = name;
        info.appId = statKey;
        for (Map.Entry<String, String> e : params.entrySet()) {
            info.putInfo(e.getKey(), e.getValue());
        }
        return info;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(name, 0);
        _os.write(type, 1);
        _os.write(statKey, 2);
        _os.write(count, 3);
        _os.write(params, 4);
    }

    static HashMap<String, String> cache_params;

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_params == null) {
            cache_params = new HashMap<String, String>();
            cache_params.put("", "");
        }
        name = _is.read(name, 0, false);
        type = _is.read(type, 1, false);
        statKey = _is.read(statKey, 2, false);
        count = _is.read(count, 3, false);
        params = (HashMap<String, String>) _is.read((Object) cache_params, 4, false);
    }
}
