// Stand-in for ExpandableRecyclerAdapter's ExpandableListItem (com.zaihuishou.expandablerecycleradapter.model):
// a parent row's model, which holds its child rows and whether they are shown.
package com.zaihuishou.expandablerecycleradapter.model;

import java.util.List;

public interface ExpandableListItem {
    List<?> getChildItemList();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
