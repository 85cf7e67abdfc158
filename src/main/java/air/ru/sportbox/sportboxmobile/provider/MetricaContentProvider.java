/*
 * Extends the Yandex Metrica library content provider within this app's package and adds no code
 * of its own.
 */
package air.ru.sportbox.sportboxmobile.provider;

public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
