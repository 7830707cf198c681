package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class InteractiveVo implements Serializable {
    private String count;
    private String descript;
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public String getDescript() { return descript; }
    public void setDescript(String descript) { this.descript = descript; }
}
