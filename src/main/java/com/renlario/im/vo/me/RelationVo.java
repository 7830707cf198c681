/*
 * Pairs one ChildrenVo with its list of ParentVo entries; getParents hands back the stored list
 * itself, so edits by a caller change this object.
 */
package com.renlario.im.vo.me;

import java.util.List;

public class RelationVo {
    private List<ParentVo> parents;
    private ChildrenVo children;

    public List<ParentVo> getParents() { return parents; }
    public void setParents(List<ParentVo> parents) { this.parents = parents; }
    public ChildrenVo getChildren() { return children; }
    public void setChildren(ChildrenVo children) { this.children = children; }
}
