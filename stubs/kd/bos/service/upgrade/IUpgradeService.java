/*
 * Stand-in for the platform's IUpgradeService: a plug-in the platform runs before an upgrade's SQL.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
