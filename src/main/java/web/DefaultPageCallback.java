/*
 * Empty PageCallback that start hands to PageClient; it adds no behavior.
 */
package web;

public final class DefaultPageCallback implements PageClient.PageCallback {
}
