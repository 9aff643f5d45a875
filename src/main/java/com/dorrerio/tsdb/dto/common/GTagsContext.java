/*
 * Wraps a list of GTag lists and gives it value equality: equals walks both levels in order, and
 * hashCode uses the outer list's own hash, which is built from the same elements.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.ArrayList;
import java.util.List;

public class GTagsContext {
    private List<List<GTag>> gTag = new ArrayList<>();

    public List<List<GTag>> getgTag() {
        return gTag;
    }

    public void setgTag(List<List<GTag>> gTag) {
        this.gTag = gTag;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GTagsContext [gTag=");
        builder.append(gTag);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Order matters at both levels, e.g. [[a,b]] against [[a],[b]] fails at the outer size check,
     * 1 against 2; gTag, its inner lists and this side's elements must not be null, or size() or
     * equals() throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // field comparison
        GTagsContext that = (GTagsContext) o;

        if (gTag.size() != that.gTag.size()) return false;

        for (int i = 0; i < gTag.size(); i++) {
            List<GTag> gTags1 = gTag.get(i);
            List<GTag> gTags2 = that.gTag.get(i);

            if (gTags1.size() != gTags2.size()) return false;

            for (int j = 0; j < gTags1.size(); j++) {
                GTag gTag1 = gTags1.get(j);
                GTag gTag2 = gTags2.get(j);

                if (!gTag1.equals(gTag2)) return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return gTag.hashCode();
    }
}
