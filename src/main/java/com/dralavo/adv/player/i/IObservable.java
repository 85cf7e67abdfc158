/*
 * Contract for adding and removing IEventListener callbacks that are notified of player events.
 */
package com.dralavo.adv.player.i;

public interface IObservable {
    void addEventListener(IEventListener listener);
    void removeEventListener(IEventListener listener);
}
