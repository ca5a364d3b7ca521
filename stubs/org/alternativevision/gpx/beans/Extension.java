/*
 * Stand-in for the GPX parser library's org.alternativevision.gpx.beans (not served here):
 * the base of the GPX beans, which carries no extension data in this app.
 */
package org.alternativevision.gpx.beans;

public class Extension {
}
