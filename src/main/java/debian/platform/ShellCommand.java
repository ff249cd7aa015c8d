package debian.platform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

/**
 * Runs "/bin/sh -c command" to its end on the calling thread, handing each stdout line to the
 * callback, then stderr (when there is any) once, then onFinish.
 */
public class ShellCommand
{
    private final String command;
    private final CommandCallback callback;

    public ShellCommand(String command, CommandCallback callback)
    {
        this.command = command;
        this.callback = callback;
    }

    public void execute()
    {
        try
        {
            Process process = new ProcessBuilder("/bin/sh", "-c", command).start();
            // stderr is read on its own thread so the child cannot block on a full pipe.
            FutureTask<String> error = new FutureTask<>(() -> readAll(process.getErrorStream()));
            new Thread(error).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (callback == null) continue;
                // A line the callback fails on is dropped; the lines after it still come.
                try
                {
                    callback.onLine(line);
                    callback.onResponse(line);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            String errorText = error.get();
            process.waitFor();
            if (callback == null) return;
            if (!errorText.isEmpty())
            {
                callback.onError(errorText);
                callback.onResponseError(errorText);
            }
            callback.onFinish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static String readAll(InputStream stream)
    {
        try
        {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
    }

    public interface CommandCallback
    {
        default void onLine(String line) { }

        default void onResponse(String response) { }

        default void onError(String error) { }

        default void onResponseError(String responseError) { }

        default void onFinish() { }
    }
}
