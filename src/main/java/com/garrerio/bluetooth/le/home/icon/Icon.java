/*
 * Common contract of InternalIcon and ExternalIcon: a label, a drawable resource id, and start and
 * remove actions.
 */
package com.garrerio.bluetooth.le.home.icon;

 public interface Icon {
	public int		getImage();
	public String	getName();		
	public void		start();
	public void		remove();
 }
