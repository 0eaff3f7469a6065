package WelraBex;

/**
 * Options that a cursor is told about. Cursors over rows in memory have none to apply.
 */
public class CursorOptions {
}
