// A small working replacement of the com.darvds.ribbonmenu library: the callback of RibbonMenuView.
package com.darvds.ribbonmenu;

public interface iRibbonMenuCallback {

	/** Called with the menu resource id of the tapped item. */
	void RibbonMenuItemClick(int itemId);
}
