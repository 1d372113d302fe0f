package com.fentalor.stock.module.quote.search.api;

/**
 * Body of a search call: the keyword, paging, and which result kinds to return.
 * Tab: 0 all, 1 symbols, 2 funds and strategies, 3 news, 4 posts and lives, 5 users, 6 help;
 * the sub-tab narrows tabs 2 and 4 (2 funds, 3 strategies, 5 posts, 6 lives, 0 both).
 */
public class SearchRequest {
    private String keyword;
    private int offset;
    private int size;
    private int type;
    private int subType;

    public static SearchRequest createOnTab(String keyword, int offset, int size, int tab, int subTab) {
        SearchRequest request = new SearchRequest();
        request.keyword = keyword == null ? "" : keyword;
        request.offset = offset;
        request.size = size;
        request.type = tab;
        request.subType = subTab;
        return request;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }
}
