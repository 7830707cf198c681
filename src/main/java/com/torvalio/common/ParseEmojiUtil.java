package com.torvalio.common;

import com.renlario.im.vo.emoji.EmojiEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 表情表转表情实体
 */
public class ParseEmojiUtil {

    /**
     * One EmojiEntity a map entry, the text as content and the drawable id as icon, sorted by
     * text so "<ld001>" comes first.
     */
    public static List<EmojiEntity> parseHashMap(Map<String, Integer> map) {
        List<EmojiEntity> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, Integer> entry : new TreeMap<>(map).entrySet()) {
                list.add(new EmojiEntity(String.valueOf(entry.getValue()), entry.getKey()));
            }
        }
        return list;
    }
}
