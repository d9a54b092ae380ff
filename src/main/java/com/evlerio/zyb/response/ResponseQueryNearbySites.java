package com.evlerio.zyb.response;

/**
 * Response body for a page of nearby sites: a page of sites with the total count, as for a search.
 */
public class ResponseQueryNearbySites extends ResponseQuerySites {
}
