/*
 * Stand-in for the base library's TmcBotpHelper: pushes source bills to new target bills by the
 * conversion rule shipped as botp/<source>-<target>.properties. Sources with the same value of
 * the rule's merge field make one target; head.<target field>=<source field> fills the target's
 * head from the first of them, and each source adds one row to the rule's entry, filled by
 * entry.<target field>=<source field>. The targets are not saved.
 */
package kd.tmc.fbp.common.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;

public class TmcBotpHelper {

    public static DynamicObject[] batchPush(Object[] sourceIds, String sourceEntity, String targetEntity) {
        Properties rule = new Properties();
        try (InputStream in = TmcBotpHelper.class.getResourceAsStream("/botp/" + sourceEntity + "-" + targetEntity + ".properties")) {
            rule.load(in);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        Map<Object, DynamicObject> targets = new LinkedHashMap<>();
        for (DynamicObject source : TmcDataServiceHelper.load(sourceIds, EntityMetadataCache.getDataEntityType(sourceEntity))) {
            Object mergeValue = source.get(rule.getProperty("merge"));
            Object key = mergeValue instanceof DynamicObject ? ((DynamicObject) mergeValue).getPkValue() : mergeValue;
            DynamicObject target = targets.computeIfAbsent(key,
                    k -> copyFields(rule, "head.", source, new DynamicObject(EntityMetadataCache.getDataEntityType(targetEntity))));
            copyFields(rule, "entry.", source, target.getDynamicObjectCollection(rule.getProperty("entry")).addNew());
        }
        return targets.values().toArray(new DynamicObject[0]);
    }

    /**
     * Sets each target field of the rule's prefix.<target field>=<source field> lines from the source.
     */
    private static DynamicObject copyFields(Properties rule, String prefix, DynamicObject source, DynamicObject target) {
        rule.stringPropertyNames().stream().filter(name -> name.startsWith(prefix))
                .forEach(name -> target.set(name.substring(prefix.length()), source.get(rule.getProperty(name))));
        return target;
    }
}
