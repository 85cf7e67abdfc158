/*
 * Callback that hands a Vast instance to its implementer through onParse.
 */
package com.dralavo.adv.vast20.i;

import com.dralavo.adv.vast20.Vast;

public interface IOnVastParse
{
	public void onParse(Vast vast);
}
