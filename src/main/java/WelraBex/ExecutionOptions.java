package WelraBex;

/**
 * Options of one execution. The executor has none to set yet.
 */
public class ExecutionOptions {
}
