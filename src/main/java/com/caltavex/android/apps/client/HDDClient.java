package com.caltavex.android.apps.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.model.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Local storage: the app's preferences, and files under getFilesDir() for the user data, the saved
 * games (Java serialization) and the puzzle XML.
 */
public class HDDClient {
    private static final String TAG = "HDDClient";
    private final Context context;

    public HDDClient(Context c) {
        context = c;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("caltavex_settings", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    public void saveUserData(UserData u) {
        write("userdata.ser", u);
    }

    /** Null when none was saved. */
    public UserData loadUserData() {
        return (UserData) read("userdata.ser");
    }

    public void savePuzzle(Puzzle p) {
        write("puzzle_" + p.getId() + ".ser", p);
    }

    /** Null when none was saved. */
    public Puzzle loadPuzzle(int itemId) {
        return (Puzzle) read("puzzle_" + itemId + ".ser");
    }

    public void savePuzzleXml(int itemId, String xml) {
        try {
            Files.write(file("puzzlexml_" + itemId + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "saving puzzle xml failed", e);
        }
    }

    /** Null when none was saved. */
    public String loadPuzzleXml(int itemId) {
        File f = file("puzzlexml_" + itemId + ".xml");
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            Log.w(TAG, "reading puzzle xml failed", e);
            return null;
        }
    }

    /** Deletes the saved game and the puzzle XML. */
    public void deletePuzzle(int itemId) {
        file("puzzle_" + itemId + ".ser").delete();
        file("puzzlexml_" + itemId + ".xml").delete();
    }

    private File file(String name) {
        return new File(context.getFilesDir(), name);
    }

    private void write(String name, Serializable o) {
        // One writer at a time: the user data is saved from the UI thread and from server answers.
        synchronized (HDDClient.class) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)))) {
                out.writeObject(o);
            } catch (Exception e) {
                Log.w(TAG, "saving " + name + " failed", e);
            }
        }
    }

    private Object read(String name) {
        File f = file(name);
        if (!f.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "reading " + name + " failed", e);
            return null;
        }
    }
}
