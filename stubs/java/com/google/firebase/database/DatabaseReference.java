// Stand-in for the Firebase Realtime Database (a server that can't be had here): setValue stores
// the value at this reference's path in a local JSON file, named by the system property
// pokeseek.database, else pokeseek-database.json in the temp directory.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /**
     * Writes synchronously and throws on file errors; Firebase writes asynchronously and reports
     * failures to listeners.
     */
    public void setValue(Object value) {
        File file = new File(System.getProperty("pokeseek.database",
                new File(System.getProperty("java.io.tmpdir"), "pokeseek-database.json").getPath()));
        try {
            JSONObject root = file.exists()
                    ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject();
            JSONObject node = root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                if (node.optJSONObject(keys[i]) == null) {
                    node.put(keys[i], new JSONObject());
                }
                node = node.getJSONObject(keys[i]);
            }
            node.put(keys[keys.length - 1], value);
            Files.write(file.toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
