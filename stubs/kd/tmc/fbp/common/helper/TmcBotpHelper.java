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
            DynamicObject target = targets.computeIfAbsent(key, k -> {
                DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(targetEntity));
                rule.stringPropertyNames().stream().filter(name -> name.startsWith("head."))
                        .forEach(name -> bill.set(name.substring(5), source.get(rule.getProperty(name))));
                return bill;
            });
            DynamicObject row = target.getDynamicObjectCollection(rule.getProperty("entry")).addNew();
            rule.stringPropertyNames().stream().filter(name -> name.startsWith("entry."))
                    .forEach(name -> row.set(name.substring(6), source.get(rule.getProperty(name))));
        }
        return targets.values().toArray(new DynamicObject[0]);
    }
}
