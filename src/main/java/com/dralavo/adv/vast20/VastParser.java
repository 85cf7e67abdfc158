/*
 * Downloads a VAST document through the RequestMessenger and deserializes it with Simple XML. If
 * the ad is a wrapper, it first parses the document the wrapper's tag URI points to, before
 * reporting anything. Each level creates a child VastParser with depth one higher, attaches the
 * child's Vast to the wrapper, then runs UpdateLink on its own Vast. The callback is invoked only
 * from within the messenger's response handlers, so the result arrives asynchronously rather than
 * from parse itself.
 */
package com.dralavo.adv.vast20;

import android.util.Log;

import com.dralavo.adv.player.RequestMessenger;
import com.dralavo.adv.vast20.i.IOnVastParse;
import com.dralavo.adv.vast20.wrapper.Wrapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URI;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VastParser {
    /** Wrappers followed at most, so a chain that loops back on itself still ends. */
    private static final int MAX_WRAPPER_DEPTH = 5;
    protected final URI vastUrl;
    protected final RequestMessenger messenger;
    /**
     * Nesting level of this parser: 0 for the top-level document, and set by the outer parser
     * right after it constructs a child.
     */
    private int depth;

    public VastParser(URI vastUrl, RequestMessenger messenger){
        this.messenger = messenger;
        this.vastUrl = vastUrl;
    }

    /**
     * Reports through onParse either the fully linked Vast or null on network failure, parse
     * error, wrapper without a tag URI, more than MAX_WRAPPER_DEPTH wrappers, or a failed child
     * load.
     */
    public void parse(final IOnVastParse onParse){
        final Serializer serializer = new Persister();

        messenger.request(vastUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.v("VASTPARSE", String.valueOf(response));
                Vast vast;
                try {
                    // Any failure to map the XML, such as a missing required element, reports null
                    // and ends this parse.
                    vast = serializer.read(Vast.class, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    onParse.onParse(null);
                    return;
                }

                Wrapper wrap = vast.getAd().getWrapper();
                if (wrap!=null) {
                    // Wrapper: load the nested VAST before reporting the result
                    URI childVastUrl = wrap.getVastAdTagURI();
                    // With a limit of 5, parsers at depths 0 through 4 may follow a wrapper, so at
                    // most five nested documents are fetched and a wrapper reached at depth 5
                    // yields null.
                    if (childVastUrl==null || depth >= MAX_WRAPPER_DEPTH) {
                        onParse.onParse(null);
                    }
                    else {
                        VastParser parser = new VastParser(childVastUrl, messenger);
                        // Set before calling parse so the child's depth check sees the incremented
                        // level.
                        parser.depth = depth + 1;
                        parser.parse(new IOnVastParse() {
                            @Override
                            public void onParse(Vast childVast) {
                                if (childVast==null) {
                                    // A failure at any level below is passed up as null, so the
                                    // caller never receives a partially linked chain.
                                    onParse.onParse(null);
                                }
                                else {
                                    // The child is attached before UpdateLink so the link update
                                    // runs with the nested VAST already in place.
                                    wrap.setWrapperVast(childVast);
                                    vast.UpdateLink();
                                    onParse.onParse(vast);
                                }
                            }
                        });
                    }
                } else {
                    // Not a wrapper: links are updated and the result is reported without further
                    // requests.
                    vast.UpdateLink();
                    onParse.onParse(vast);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // String.valueOf turns a null message into the text "null" for logging.
                Log.e("VASTPARSE", String.valueOf(error.getMessage()));
                onParse.onParse(null);
            }
        });
    }
}
