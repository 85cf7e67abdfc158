package air.ru.sportbox.sportboxmobile.ui;

/**
 * Each content type also has an overload taking a rubric_id.
 */
public interface RefreshRequestInterface {
    void getNews();
    void getNews(int rubric_id);
    void getVideo();
    void getVideo(int rubric_id);
    void getAnnounces();
    void getAnnounces(int rubric_id);
    void getPhotos();
    void getPhotos(int rubric_id);
    void updateBanner();
}
