/*
 * Holds the material kinds. NetworkHelper lowercases a constant's name to build the path after
 * materials/, for example VIDEO_ANNOUNCE becomes video_announce.
 */
package air.ru.sportbox.sportboxmobile.network;

/**
 * Settings shared by the network requests.
 */
public class Config {

    /**
     * Kind of materials a list request asks the server for.
     */
    public enum MATERIAL_TYPE {
        NEWS, VIDEO, VIDEO_ANNOUNCE, PHOTO
    }
}
