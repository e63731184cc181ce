-- The tables that the lease info upgrade (LeaseInfoUpgradeService) reads and writes: the contract
-- and contract-apply headers with their multilingual addresses, and the entry tables they move to.
CREATE TABLE IF NOT EXISTS t_cfm_loancontractbill_c (fid BIGINT PRIMARY KEY, fleaseholdtype VARCHAR(50), fleaseholdtypeid BIGINT,
    fleasehold VARCHAR(255), fleaseholdid BIGINT, fassetcount DECIMAL(23, 10), funit BIGINT, fhaspushcard CHAR(1));
CREATE TABLE IF NOT EXISTS t_cfm_loancontractbill_l (fid BIGINT, flocaleid VARCHAR(20), faddress VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_cfm_contract_apply_f (fid BIGINT PRIMARY KEY, fleaseholdtype VARCHAR(50), fleaseholdtypeid BIGINT,
    fleasehold VARCHAR(255), fleaseholdid BIGINT, fassetcount DECIMAL(23, 10), funit BIGINT);
CREATE TABLE IF NOT EXISTS t_cfm_contract_apply_l (fid BIGINT, flocaleid VARCHAR(20), faddress VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_fl_leaseinfo_entry (fid BIGINT, fentryid BIGINT PRIMARY KEY, fleaseholdtype VARCHAR(50), fleaseholdtypeid BIGINT,
    fleasehold VARCHAR(255), fleaseholdid BIGINT, fassetcount DECIMAL(23, 10), funit BIGINT, fpushrealcard CHAR(1));
CREATE TABLE IF NOT EXISTS t_fl_leaseinfo_entry_l (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, flocaleid VARCHAR(20), faddress VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_fl_leaseapply_entry (fid BIGINT, fentryid BIGINT PRIMARY KEY, fleaseholdtype VARCHAR(50), fleaseholdtypeid BIGINT,
    fleasehold VARCHAR(255), fleaseholdid BIGINT, fassetcount DECIMAL(23, 10), funit BIGINT);
CREATE TABLE IF NOT EXISTS t_fl_leaseapply_entry_l (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, flocaleid VARCHAR(20), faddress VARCHAR(255));
