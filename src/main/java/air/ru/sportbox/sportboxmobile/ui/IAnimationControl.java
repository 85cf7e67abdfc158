/*
 * Declares two no-argument calls that start and stop an implementer's swipe animation.
 */
package air.ru.sportbox.sportboxmobile.ui;

public interface IAnimationControl {

    void startSwipeAnimation();

    void stopSwipeAnimation();
}
