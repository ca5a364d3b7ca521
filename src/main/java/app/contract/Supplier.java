/*
 * Observable Action contract with a single no-argument get method returning an object.
 */
package app.contract;

import app.callback.Action;

public interface Supplier extends Observable, Action
{
    Object get();
}
