package app.lib.music.module.player.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The player's own thread. Engine work, fade ticks and the progress timer all run on its handler,
 * one at a time.
 */
public class TaskExecutor
{
    private final Handler handler;

    public TaskExecutor()
    {
        HandlerThread thread = new HandlerThread("player");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void execute(PlayerTask task)
    {
        handler.post(task);
    }
}
