package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class PushSwitchVo implements Serializable {
    private int id;
    private int prid;
    private String prname;
    private int status;
    public int getPrid() { return prid; }
    public void setPrid(int prid) { this.prid = prid; }
    public String getPrname() { return prname; }
    public void setPrname(String prname) { this.prname = prname; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
