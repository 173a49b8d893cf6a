package app.lib.music.module.player.task;

/**
 * A unit of engine work run on the player's TaskExecutor. The type labels the kind of work (-1
 * effect edits, 16 seek, 32 resume or pause, 48 start or stop, 64 load); tasks run in the order
 * they were posted, whatever their type.
 */
public class PlayerTask implements Runnable
{
    private final Runnable runnable;

    public PlayerTask(int type)
    {
        this(type, null);
    }

    public PlayerTask(int type, Runnable runnable)
    {
        this.runnable = runnable;
    }

    /**
     * Runs the wrapped runnable; subclasses override it with their own work.
     */
    public void perform()
    {
        if (runnable != null)
        {
            runnable.run();
        }
    }

    @Override
    public final void run()
    {
        perform();
    }
}
