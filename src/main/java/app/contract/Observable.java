/*
 * Contract that extends Contract and adds no members of its own.
 */
package app.contract;

public interface Observable extends Contract
{
}
