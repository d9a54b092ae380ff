package com.evlerio.zyb.request;

/**
 * Declares no fields of its own, so it carries just what Request holds.
 */
public class RequestGetFollowSite extends Request {
}
