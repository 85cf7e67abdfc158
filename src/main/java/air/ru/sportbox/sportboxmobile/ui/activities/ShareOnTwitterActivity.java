/*
 * Keeps ShareActivity's flow and replaces only the URL; the SOCIAL_NETWORK extra is ignored.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

/**
 * Opens a tweet with the link as its text.
 */
public class ShareOnTwitterActivity extends ShareActivity {

    @Override
    protected String getShareUrl(String link) {
        return "https://twitter.com/intent/tweet?text=" + link;
    }
}
