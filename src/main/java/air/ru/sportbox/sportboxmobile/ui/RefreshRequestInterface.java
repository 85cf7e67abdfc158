package air.ru.sportbox.sportboxmobile.ui;

/**
 * Each content type also has an overload taking a page number.
 */
public interface RefreshRequestInterface {
    void getNews();
    void getNews(int pageNumber);
    void getVideo();
    void getVideo(int pageNumber);
    void getAnnounces();
    void getAnnounces(int pageNumber);
    void getPhotos();
    void getPhotos(int pageNumber);
    void updateBanner();
}
