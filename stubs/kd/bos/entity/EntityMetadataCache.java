/*
 * Stand-in for the platform's EntityMetadataCache: gives the bill type of an entity name.
 */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
