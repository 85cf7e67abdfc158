/*
 * Callback interface that receives a player event together with an untyped payload.
 */
package com.dralavo.adv.player.i;

import com.dralavo.adv.player.VideoAdvView;

public interface IEventListener {
    void listen(VideoAdvView.Event event, Object data);
}
