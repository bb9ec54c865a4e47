package interfaces;

/**
 * Receives the dialog id when a dialog is dismissed.
 */
public interface DialogDismissListener {
	public void OnDismiss(int iDlgID);
}
