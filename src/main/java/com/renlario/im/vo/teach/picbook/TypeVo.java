/*
 * Holds a type's id, typeName and typeUrl, the same fields as PaintTypeVo minus smallTypeList, so
 * it cannot carry sub-types.
 */
package com.renlario.im.vo.teach.picbook;

public class TypeVo {
    private String typeName;
    private String id;
    private String typeUrl;

    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTypeUrl() { return typeUrl; }
    public void setTypeUrl(String typeUrl) { this.typeUrl = typeUrl; }
}
