package WelraBex;

/**
 * The driver's checked exception: a failed lookup, query or exchange with the API.
 */
public class DriverException extends Exception {
    public DriverException(String message) {
        super(message);
    }

    public DriverException(String message, Throwable cause) {
        super(message, cause);
    }
}
