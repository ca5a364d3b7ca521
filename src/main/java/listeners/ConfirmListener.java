package listeners;

/**
 * The answer of a yes/no dialog.
 */
public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
