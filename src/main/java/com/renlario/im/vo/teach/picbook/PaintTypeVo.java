/*
 * Holds a top-level type (id, typeName, typeUrl) together with its smallTypeList of SmallTypeVo
 * children; TypeVo has the same three fields without the children list.
 */
package com.renlario.im.vo.teach.picbook;

import java.util.List;

public class PaintTypeVo {
    private String typeName;
    private String id;
    private List<SmallTypeVo> smallTypeList;
    private String typeUrl;

    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public List<SmallTypeVo> getSmallTypeList() { return smallTypeList; }
    public void setSmallTypeList(List<SmallTypeVo> smallTypeList) { this.smallTypeList = smallTypeList; }
    public String getTypeUrl() { return typeUrl; }
    public void setTypeUrl(String typeUrl) { this.typeUrl = typeUrl; }
}
