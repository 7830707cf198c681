/*
 * Holds one sub-type listed under a PaintTypeVo, with its id and name both kept as Strings;
 * nothing is checked or defaulted.
 */
package com.renlario.im.vo.teach.picbook;

public class SmallTypeVo {
    private String smallTypeName;
    private String smallTypeId;

    public String getSmallTypeName() { return smallTypeName; }
    public void setSmallTypeName(String smallTypeName) { this.smallTypeName = smallTypeName; }
    public String getSmallTypeId() { return smallTypeId; }
    public void setSmallTypeId(String smallTypeId) { this.smallTypeId = smallTypeId; }
}
