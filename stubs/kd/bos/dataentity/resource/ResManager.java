/*
 * Stand-in for the platform's ResManager: with no language packs here, a text is its default text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return description;
    }
}
