package com.dralavo.adv.drawable;

import java.io.InputStream;

public class Source {

    /**
     * Bundled image resources
     */
    public static enum Img {
        close, sound, mute
    }

    /**
     * Created eagerly when the class loads, so every caller shares one instance.
     */
    private static Source ourInstance = new Source();

    public static Source getInstance() {
        return ourInstance;
    }

    private Source() {
    }

    public InputStream getSource(Img type) {
        ClassLoader loader = getClass().getClassLoader();
        // The enum name forms the file name, so close loads
        // "com/dralavo/adv/drawable/close.png". A missing file returns null.
        String resource = "com/dralavo/adv/drawable/" + type.toString() + ".png";
        return loader.getResourceAsStream(resource);
    }
}
