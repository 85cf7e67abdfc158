/*
 * Contract for passing UpdateLink calls down a mapped object tree.
 */
package com.dralavo.adv.vast20.i;

public interface IUpdateLink
{
	public void UpdateLink();
}
