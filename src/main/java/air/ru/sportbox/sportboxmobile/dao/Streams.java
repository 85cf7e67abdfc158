/*
 * Wraps a single Stream value, read and replaced through getStream and setStream.
 */
package air.ru.sportbox.sportboxmobile.dao;

public class Streams {
    private Stream streams;

    public Stream getStream() {
        return streams;
    }

    public void setStream(Stream streams) {
        this.streams = streams;
    }
}
