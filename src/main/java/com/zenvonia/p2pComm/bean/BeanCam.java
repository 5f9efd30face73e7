package com.zenvonia.p2pComm.bean;

import java.io.Serializable;

/**
 * A stored camera: the row of DBCamStore that P2PCam connects with. ID 0 means not stored yet.
 */
public class BeanCam implements Serializable {
    private int ID = 0;
    private String name = "";
    private String UID = "";
    // The factory password of the cameras; CamListActivity asks to change it.
    private String pwd = "8888";
    private int camType = 0;
    private boolean needUpdateCamName = false;
    private boolean devAudioRecEnabled = true;

    public int getID() { return ID; }
    public void setID(int id) { this.ID = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUID() { return UID; }
    public void setUID(String uid) { this.UID = uid; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public int getCamType() { return camType; }
    public void setCamType(int camType) { this.camType = camType; }
    public boolean isNeedUpdateCamName() { return needUpdateCamName; }
    public void setNeedUpdateCamName(boolean need) { this.needUpdateCamName = need; }
    public boolean isDevAudioRecEnabled() { return devAudioRecEnabled; }
    public void setDevAudioRecEnabled(boolean enabled) { this.devAudioRecEnabled = enabled; }
}
