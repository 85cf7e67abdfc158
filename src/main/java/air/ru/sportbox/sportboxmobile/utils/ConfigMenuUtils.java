/*
 * Writes a Menu to a fixed file in the app's files dir as UTF-8 JSON with Gson, and reads it back;
 * each save overwrites the file. Errors are logged, not thrown: a failed save is only logged, and
 * a failed read returns null.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.dao.Menu;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps the last loaded rubric menu as JSON in the app's files dir, so it is at hand before the
 * server answers.
 */
public class ConfigMenuUtils {
    private static final String TAG = ConfigMenuUtils.class.getSimpleName();
    private static final String MENU_FILE = "menu.json";

    public static void saveMenuToDisk(Menu menu, Context context) {
        File file = new File(context.getFilesDir(), MENU_FILE);
        // FileOutputStream truncates the file when it opens, so a write that fails midway can
        // leave partial JSON; restoreMenuFromDisk then hits a parse error and returns null.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(menu, writer);
        } catch (IOException e) {
            Log.e(TAG, "saveMenuToDisk", e);
        }
    }

    /**
     * @return the saved menu, or null when none was saved or the file is unreadable.
     */
    public static Menu restoreMenuFromDisk(Context context) {
        File file = new File(context.getFilesDir(), MENU_FILE);
        if (!file.exists())
            return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // An empty file makes Gson return null rather than throw.
            return new Gson().fromJson(reader, Menu.class);
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "restoreMenuFromDisk", e);
            return null;
        }
    }
}
