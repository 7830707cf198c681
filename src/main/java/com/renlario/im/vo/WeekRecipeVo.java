package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class WeekRecipeVo implements Serializable {
    private String pic;
    private String content;
    private String day;
    private String type;
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
