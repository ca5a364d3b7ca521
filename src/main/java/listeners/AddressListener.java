package listeners;

/**
 * The locality of the current position.
 */
public interface AddressListener {
    void onAddressChanged(String address);
}
