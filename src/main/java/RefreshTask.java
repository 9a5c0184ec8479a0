/*
 * Timer task that calls tick on its MainCanvas each time it runs.
 */
import java.util.TimerTask;

public final class RefreshTask extends TimerTask
{
    private MainCanvas owner;
    
    public RefreshTask(MainCanvas owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        owner.tick();
    }
}
