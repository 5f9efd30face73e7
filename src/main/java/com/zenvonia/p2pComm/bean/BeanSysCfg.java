package com.zenvonia.p2pComm.bean;

/**
 * One system setting of DBCamStore, a key and its text value.
 */
public class BeanSysCfg {
    public String m_strKey;
    public String m_strValue;

    public BeanSysCfg(String key, String value) {
        this.m_strKey = key;
        this.m_strValue = value;
    }
}
