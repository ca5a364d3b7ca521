/*
 * Contract that merges Contract and Marker without adding members.
 */
package app.contract;

import app.base.Marker;

public interface Provider extends Contract, Marker
{
}
