// Stand-in for Pushwoosh SDK: named device tags; not the vendor's code.
package com.pushwoosh.tags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsBundle {

    private final Map<String, List<String>> mLists;

    private TagsBundle(Map<String, List<String>> lists) {
        mLists = lists;
    }

    /**
     * Null when no list is stored under the key.
     */
    public List<String> getList(String key) {
        List<String> list = mLists.get(key);
        return list == null ? null : new ArrayList<>(list);
    }

    public static class Builder {

        private final Map<String, List<String>> mLists = new HashMap<>();

        public Builder putList(String key, List<String> value) {
            mLists.put(key, new ArrayList<>(value));
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(new HashMap<>(mLists));
        }
    }
}
