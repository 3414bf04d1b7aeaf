package com.tormero.collage.photoeditor.col.addtext.utils;

/**
 * Builds the query string a downloadable-fonts request names its font with:
 * name=&lt;family&gt;, and &amp;besteffort=true when a close match will do.
 */
public class QueryBuilder {
    private final String familyName;
    private Boolean bestEffort;

    public QueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public QueryBuilder withBestEffort(boolean bestEffort) {
        this.bestEffort = bestEffort;
        return this;
    }

    public String build() {
        StringBuilder query = new StringBuilder("name=").append(familyName);
        if (bestEffort != null) {
            query.append("&besteffort=").append(bestEffort);
        }
        return query.toString();
    }
}
