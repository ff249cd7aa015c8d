/*
 * Implements IDao on an in-memory map from entity class name to a map from id to JSON tree, loaded
 * from the file by connectDb and written back in full after each change. Gson turns entities into
 * JSON trees on put and back into objects on get, so get returns a new object each time. Every
 * public method is synchronized on the instance, keeping map changes and file writes in step.
 */
package debian.platform;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.platform.dao.IDao;
import rogo.iot.module.platformmultios.MultiOsIoTPlatform;

/**
 * Keeps each entity class's entities by id, as JSON, in one file: pathApp + filename + ".json".
 * Every put and clearDb rewrites the whole file.
 */
public abstract class LocalDao implements IDao
{
    private final Gson gson = new Gson();
    private final DaoConfig config;
    /**
     * Outer key is the entity class's getName(), inner key the id; replaced wholesale when a
     * stored file is loaded.
     */
    private HashMap<String, HashMap<String, JsonElement>> tables = new HashMap<>();

    public LocalDao(DaoConfig config)
    {
        this.config = config;
    }

    protected abstract Class[] classEntities();

    public abstract DaoColumnConverter getConverter(Class clazz);

    private File file()
    {
        // Computed on each access, so a later change to pathApp moves later reads and writes; with
        // pathApp null the path is relative to the working directory.
        String dir = MultiOsIoTPlatform.pathApp != null ? MultiOsIoTPlatform.pathApp : "";
        return new File(dir + config.filename + ".json");
    }

    /**
     * A missing file is an empty database; a file that can't be read or parsed reports false.
     */
    @Override
    public synchronized void connectDb(SuccessStatus status)
    {
        boolean success = true;
        try
        {
            File file = file();
            if (file.exists())
            {
                HashMap<String, HashMap<String, JsonElement>> stored = gson.fromJson(Files.readString(file.toPath()),
                        new TypeToken<HashMap<String, HashMap<String, JsonElement>>>() { }.getType());
                // Gson gives null for an empty file, which leaves the current tables in place.
                if (stored != null) tables = stored;
            }
            // Adds an empty table for each declared class missing from the file; tables in the
            // file for other classes are kept.
            for (Class clazz : classEntities()) tables.putIfAbsent(clazz.getName(), new HashMap<>());
        }
        catch (Exception e)
        {
            System.out.println("LocalDao:connectDb:" + e.getMessage());
            success = false;
        }
        status.onStatus(success);
    }

    @Override
    public synchronized void clearDb()
    {
        tables.values().forEach(HashMap::clear);
        save();
    }

    @Override
    public synchronized <T> T get(Class<T> clazz, String id)
    {
        // A class with no table and an unknown id both give null.
        HashMap<String, JsonElement> table = tables.get(clazz.getName());
        JsonElement entity = table == null ? null : table.get(id);
        return entity == null ? null : gson.fromJson(entity, clazz);
    }

    @Override
    public synchronized void put(String id, Object entity)
    {
        // Keyed by the entity's runtime class, so get must be called with that exact class to find
        // it; a put with an existing id replaces the old entity.
        tables.computeIfAbsent(entity.getClass().getName(), k -> new HashMap<>()).put(id, gson.toJsonTree(entity));
        save();
    }

    private void save()
    {
        try
        {
            // A failed write is only printed and the in-memory change stays, so memory and file
            // can differ until the next successful save.
            Files.writeString(file().toPath(), gson.toJson(tables));
        }
        catch (Exception e)
        {
            System.out.println("LocalDao:save:" + e.getMessage());
        }
    }
}
