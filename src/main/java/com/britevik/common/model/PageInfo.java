/*
 * A plain holder that APIManager fills by reflection from a reply's page object, each int read
 * from the key of the same name.
 */
package com.britevik.common.model;

/** Paging figures of a list reply. */
public class PageInfo {
    public int pageIndex;
    public int pageSize;
    public int total;
}
