/*
 * Linear scans of a list against a Judgment predicate: one answers whether any element passes, the
 * other collects the passing ones. A null list counts as empty for both.
 */
package com.torvalio.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表查找/筛选
 */
public class ListUtil {

    /**
     * Stops at the first element the judgment accepts, so later elements are not tested; a null or
     * empty list gives false.
     */
    public static <O> boolean isInList(List<O> list, Judgment<O> judgment) {
        if (list != null) {
            for (O o : list) {
                if (judgment.test(o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new list of the elements that pass, in their order.
     */
    public static <O> List<O> filter(List<O> list, Judgment<O> judgment) {
        List<O> result = new ArrayList<>();
        if (list != null) {
            for (O o : list) {
                if (judgment.test(o)) {
                    result.add(o);
                }
            }
        }
        return result;
    }
}
