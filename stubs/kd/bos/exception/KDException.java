/*
 * Stand-in for the platform's KDException: the base of its runtime errors.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }
}
