import java.util.Timer;

/**
 * Holds the application's shared timer.
 */
public final class TimerHost {
    public static Timer timer;

    public TimerHost() {
        timer = new Timer();
    }
}
