/*
 * Collects query pairs for a base URL in the order they are added. build then appends the app id
 * pair and any pairs a subclass returns from getSpecificParams, and wraps the result in a Request.
 * Subclasses add to the path and supply typed setters.
 */
package air.ru.sportbox.sportboxmobile.network;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestBuilder {

        private List<NameValuePair> mParams;
        private String mUrl;

        public RequestBuilder(String url) {
            mParams = new LinkedList<NameValuePair>();
            mUrl = url;
        }

        public RequestBuilder add(String paramName, String paramValue) {
            mParams.add(new BasicNameValuePair(paramName, paramValue));
            return this;
        }

        public RequestBuilder add(String paramName, int paramValue) {
            // The int is turned into its decimal text, for example 42 becomes "42".
            return add(paramName, "" + paramValue);
        }

        public Request build() {
            // This changes the builder's own list, so calling build twice leaves two app_id pairs.
            mParams.add(new BasicNameValuePair(Request.APP_ID, "android/3"));
            List<NameValuePair> specificParams = getSpecificParams();
            // A null result from the hook means there are no extra pairs.
            if (specificParams != null)
                mParams.addAll(getSpecificParams());
            return new Request(this);
        }

        public String getUrl() {
            return mUrl;
        }

        public List<NameValuePair> getParams() {
            return mParams;
        }

        /**
         * Subclasses override this to add pairs at build time; the default adds nothing.
         */
        protected List<NameValuePair> getSpecificParams() {
            return null;
        }
    }
