/*
 * Turns a list of filter attributes into search terms and returns a lazy iterator over the
 * matching objects. hasNext fetches pages from the vault on demand, keeping the offset of the next
 * page and whether the last page came back short. next takes one id from the current page and,
 * unless oidOnly is set, reads that object's attributes and keeps only the keys in CORE_KEYS. Each
 * FastSearchResult prints as its id followed by the kept attributes.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Pages through the results of a vault search, fetching each object's core attributes unless
 * only ids are wanted.
 */
class FastSearchUtils {

    /**
     * Attributes kept for each result; next drops any other key read from the object through
     * retainAll.
     */
    private static final List<String> CORE_KEYS = Arrays.asList("MXFS_FILENAME", "MXFS_PARENTOID", "MXFS_CATEGORY", "MXFS_INTRASH", "__mxs__length", "__mxs__creationTime");

    private final Vault vault;
    private final int pageSize;
    private final boolean oidOnly;

    FastSearchUtils(Vault vault, int pageSize, boolean oidOnly) {
        this.vault = vault;
        this.pageSize = pageSize;
        this.oidOnly = oidOnly;
    }

    /**
     * The next page is asked for only when the current one is used up; a page shorter than
     * pageSize is the last. An IOException comes out as UncheckedIOException.
     */
    Iterator<FastSearchResult> iterateReturningCoreAttributes(Attribute[] filter) {
        SearchTerm[] terms = new SearchTerm[filter.length];
        for (int i = 0; i < filter.length; i++) {
            terms[i] = SearchTerm.createSimpleTerm(filter[i]);
        }

        return new Iterator<FastSearchResult>() {

            // Starts empty with index 0, so the first hasNext call loads the first page.
            private List<String> page = Collections.emptyList();
            private int index;
            // Offset of the next page, grown by each page's size: with pageSize 1000 and hits of
            // 1400, the pages are 1000 from 0, then 400 from 1000, and no third fetch follows.
            private int from;
            private boolean lastPage;

            @Override
            public boolean hasNext() {
                // Fetching only when the page is used up keeps repeated hasNext calls from
                // skipping ids. A full page that turns out to be the last costs one more fetch,
                // which returns empty.
                if (index == page.size() && !lastPage) {
                    try {
                        page = vault.searchObjects(terms, from, pageSize);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    index = 0;
                    from += page.size();
                    // Any page shorter than pageSize, an empty one included, ends the paging.
                    lastPage = page.size() < pageSize;
                }
                return index < page.size();
            }

            @Override
            public FastSearchResult next() {
                // hasNext loads the next page when needed, so next works without a prior hasNext
                // call.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String id = page.get(index++);
                // With oidOnly this empty map is kept, and the result prints as the bare id.
                TreeMap<String, Attribute> attrs = new TreeMap<>();
                if (!oidOnly) {
                    try {
                        attrs = ToolsUtils.getSortedAttrs(vault.getObject(id));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    // Removing through keySet drops those entries from the map itself, leaving at
                    // most six.
                    attrs.keySet().retainAll(CORE_KEYS);
                }
                return new FastSearchResult(id, attrs);
            }
        };
    }

    /**
     * One search hit: the object id and the core attributes kept for it, empty when only ids were
     * asked for.
     */
    static class FastSearchResult {

        private final String id;
        private final TreeMap<String, Attribute> coreAttrs;

        FastSearchResult(String id, TreeMap<String, Attribute> coreAttrs) {
            this.id = id;
            this.coreAttrs = coreAttrs;
        }

        // The id, then each core attribute as key=value, on one line
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(id);
            for (Attribute a : coreAttrs.values()) {
                sb.append(' ').append(a);
            }
            return sb.toString();
        }
    }
}
