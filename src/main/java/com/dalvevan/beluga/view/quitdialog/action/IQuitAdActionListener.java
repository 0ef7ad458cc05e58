/*
 * Declares callbacks for the positive, neutral and negative buttons, content clicks and dismissal;
 * two callbacks carry a quit flag.
 */
package com.dalvevan.beluga.view.quitdialog.action;

public interface IQuitAdActionListener {
	
	public void onClickPositiveButton();
	
	public void onClickNeutralButton(boolean quitApp);

    public void onClickContentView(boolean quitApp);

    public void onClickNegativeButton();
    
    public void dismiss();
}
