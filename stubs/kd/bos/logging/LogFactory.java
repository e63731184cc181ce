/*
 * Stand-in for the platform's LogFactory: gives the Log of a class.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
