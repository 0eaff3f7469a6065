package WelraBex;

/**
 * Options of a reader chain. There are none beyond the defaults yet.
 */
public class ReadOptions {
    /**
     * It holds no fields, so one shared instance serves every chain.
     */
    public static final ReadOptions DEFAULT = new ReadOptions();
}
