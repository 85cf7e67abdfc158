/*
 * A Picasso transformation that scales a bitmap to the display width while keeping its aspect
 * ratio. For a 2000x1000 source on a 1000-pixel-wide display the ratio is 2 and the result is
 * 1000x500. The source is recycled only when a new bitmap was actually created.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CropSquareTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int width = SportboxApplication.getWidthDisplayInt();
        float ratio = (float) source.getWidth() / width;
        int wResult = (int) (source.getWidth() / ratio);
        int hResult = (int) (source.getHeight() / ratio);
        Bitmap result = Bitmap.createScaledBitmap(source, wResult, hResult, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "crop()";
    }
}
