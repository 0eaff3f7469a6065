package WelraBex;

/**
 * Turns any failure into the driver's checked exception, keeping a DriverException as it is.
 */
public class ErrorWrapper {
    public static DriverException wrap(Exception e) {
        if (e instanceof DriverException) {
            return (DriverException) e;
        }
        // String.valueOf gives "null" for an exception without a message.
        return new DriverException(String.valueOf(e.getMessage()), e);
    }
}
