/*
 * Turns the intent's link into a share page URL, opens it in a viewer and finishes at once, with
 * no UI of its own. Subclasses change only getShareUrl.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the web share page of the network chosen in ShareUtil (1 Facebook, 2 VKontakte) for the
 * link in URL_SOCIAL_SHARE, then closes with RESULT_OK.
 */
public class ShareActivity extends Activity {

    private static final int VKONTAKTE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole link is percent-encoded so that its own '?', '&' and '=' stay inside the share
        // URL's single parameter.
        String link = Uri.encode(getIntent().getStringExtra("URL_SOCIAL_SHARE"));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getShareUrl(link))));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * @param link the material's link, already URL-encoded.
     */
    protected String getShareUrl(String link) {
        // Any value other than 2, including a missing extra (read as 0), falls through to the
        // Facebook page.
        if (getIntent().getIntExtra("SOCIAL_NETWORK", 0) == VKONTAKTE)
            return "https://vk.com/share.php?url=" + link;
        return "https://www.facebook.com/sharer/sharer.php?u=" + link;
    }
}
