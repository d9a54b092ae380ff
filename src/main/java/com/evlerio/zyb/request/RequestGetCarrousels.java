/*
 * Declares no fields of its own, so it carries just what Request holds.
 */
package com.evlerio.zyb.request;

public class RequestGetCarrousels extends Request {
}
