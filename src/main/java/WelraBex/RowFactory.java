/*
 * Hands out a new, empty ResultRow on every call.
 */
package WelraBex;

public class RowFactory {
    public static ResultRow create() {
        return new ResultRow();
    }
}
