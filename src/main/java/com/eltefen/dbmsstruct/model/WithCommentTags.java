package com.eltefen.dbmsstruct.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Tags are the words of the comment that start with '#', without it: "owners #core #auth" gives
 * core and auth.
 */
public interface WithCommentTags {
    String getComment();

    default List<String> getTags() {
        List<String> tags = new ArrayList<>();
        // defaultString turns a null comment into an empty one, which yields no tags.
        for (String word : StringUtils.split(StringUtils.defaultString(getComment()))) {
            // A lone "#" gives no tag, and "##x" gives "#x".
            if (word.length() > 1 && word.startsWith("#")) {
                tags.add(word.substring(1));
            }
        }
        return tags;
    }
}
