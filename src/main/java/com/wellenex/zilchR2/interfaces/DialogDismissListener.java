package com.wellenex.zilchR2.interfaces;

/**
 * Receives the dialog id when a dialog is dismissed.
 */
public interface DialogDismissListener {

	public abstract void OnDismiss(int iDlgID);
}
