package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Stream;
import air.ru.sportbox.sportboxmobile.network.NetworkCompatibility;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoHelper {
    private static final String TAG = VideoHelper.class.getSimpleName();
    private SportboxApplication mApp;

    public VideoHelper(SportboxApplication application) {
        mApp = application;
    }

    /**
     * Получить лучший url из списка потоков
     * В расчет берется тип подключения потока, критерий качества
     *
     * @param streams - список доступных потоков
     * @return возвращает лучший из доступных
     * @throws ConnectException, генерирует если подключение отсудтвует
     */
    public String getBestStreamSrc(List<Stream> streams) throws ConnectException {
        // Fails before inspecting the list, so with no network nothing is chosen even for a
        // non-empty list.
        if (!mApp.getNetworkCompatibilityManager().isNetworkAvailable()) {
            throw new ConnectException();
        }

        NetworkCompatibility.CONNECTION_TYPE t = mApp.getNetworkCompatibilityManager().getNetworkConnectionType();
        // On mobile data the first stream is always taken and the user's quality setting is
        // ignored; an empty list throws IndexOutOfBoundsException.
        if (t == NetworkCompatibility.CONNECTION_TYPE.MOBILE) {
            return streams.get(0).getId();
        } else {
            return getSelectedStreamSrc(streams);
        }
    }

    /**
     * Получить наиболее подходящий под настройки пользователя  url из списка потоков
     */
    public String getSelectedStreamSrc(List<Stream> streams) throws ConnectException {
        String res = null;

        int selectedQuality = mApp.getPreferences().getVideoQualityWifi().getQualityValue();
        int defaultStreamIndex = 0;

        // If several streams match the selected quality, the last one wins. The list index of a
        // default-flagged stream is only recorded when it does not match.
        for (Stream s : streams) {
            if (getQualityFromName(s.getName()) == selectedQuality) {
                res = s.getId();
            } else if (s.getDefaultFlag() > 0) {
                defaultStreamIndex = streams.indexOf(s);
            }
        }

        // Without a match the default stream is taken, or the first one when none is flagged.
        if (res == null && streams.size() > defaultStreamIndex) {
            res = streams.get(defaultStreamIndex).getId();
        } else {
            // Also reached when a match was already found; the result is then recomputed. An empty
            // list throws at streams.get(0).
            TreeMap<Integer, String> streamsQuality = new TreeMap<>();
            for (Stream s : streams) {
                // Streams sharing a quality overwrite each other, so the last one per quality is
                // kept.
                streamsQuality.put(getQualityFromName(s.getName()), s.getId());
            }

            res = streams.get(0).getId();
            if (streamsQuality.containsKey(selectedQuality)) {
                res = streamsQuality.get(selectedQuality);
            } else {
                // Without an exact match, the nearest lower quality is preferred, then the nearest
                // higher one, then the first stream.
                Map.Entry<Integer, String> lower = streamsQuality.lowerEntry(selectedQuality);
                if (lower == null) {
                    lower = streamsQuality.higherEntry(selectedQuality);
                }
                if (lower != null)
                    res = lower.getValue();
            }

        }

        return res;
    }

    /**
     * Переод качест ива в int копию
     *
     * @param name -  id качества видео
     * @return возвращаем int версию
     */
    private int getQualityFromName(String name) {
        int res = VIDEO_QUALITY.AUTO.getQualityValue();
        // Takes the text after the last "_", or the whole name if there is none. For example,
        // "match_HD" gives "HD", which maps to 2.
        String q = name.substring(name.lastIndexOf("_") + 1);
        try {
            // Unknown text maps to AUTO (3), so names without a known suffix rank above HD.
            res = VIDEO_QUALITY.fromString(q).getQualityValue();
        } catch (NumberFormatException ex) {
        }
        return res;
    }

    /**
     * Качество видео
     */
    public enum VIDEO_QUALITY {
        LOW(0),
        NORMAL(1),
        HIGH(2),
        AUTO(3),
        ILLEGAL(4);

        private final int mValue;

        VIDEO_QUALITY(int value) {
            this.mValue = value;
        }

        public int getQualityValue() {
            return mValue;
        }

        /**
         * условие для перевода стрнки в объект качества видео
         *
         * @param name строка описывающая качиство
         */
        public static VIDEO_QUALITY fromString(String name) {
            if (name == null) {
                return AUTO;
            }
            if (name.equals("Низкое")) {
                return LOW;
            }
            if (name.equals("Стандартное")) {
                return NORMAL;
            }
            if (name.equals("HD")) {
                return HIGH;
            }
            return AUTO;
        }

        /**
         * Условие для преврещения типа интовой версии в качество
         */
        public static VIDEO_QUALITY fromInt(int id) {
            for (VIDEO_QUALITY quality : VIDEO_QUALITY.values()) {
                if (id == quality.getQualityValue()) {
                    return quality;
                }
            }
            // Any value outside 0..4 maps to ILLEGAL rather than throwing.
            return ILLEGAL;
        }
    }

}
