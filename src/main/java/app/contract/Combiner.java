/*
 * Contract that joins Observable and Notifier, exposing a nested Chain type, a chain accessor and
 * a two-argument combine method.
 */
package app.contract;

import app.callback.Notifier;

public interface Combiner extends Observable, Notifier
{
    interface Chain extends Provider, Notifier
    {
    }

    Chain chain();

    Object combine(Object a, Object b);
}
