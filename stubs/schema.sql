-- Stand-in for the company's SQL Server (schema dbo): H2 in MODE=MSSQLServer runs this script on
-- every connection (INIT=RUNSCRIPT), so each statement may run again. It holds no rows of its own.
CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;
CREATE TABLE IF NOT EXISTS V01_BZR_98041 (Typ INT, Dane VARCHAR(1000), _UserName VARCHAR(100), myStamp VARCHAR(200));
CREATE TABLE IF NOT EXISTS V01_BZR_98053 (oidszp VARCHAR(2000), zlecenia VARCHAR(1000), oiddz VARCHAR(100), sfx VARCHAR(20));
CREATE TABLE IF NOT EXISTS vMagazynDetali (_OID VARCHAR(100), oidzp VARCHAR(100), oidDZ VARCHAR(100),
	MiejsceOdkladu VARCHAR(100), DataWejscia DATETIME, rok INT, numerzlecenia INT, Wartosc VARCHAR(100), lp INT);
CREATE ALIAS IF NOT EXISTS DataFromTableScannersOneMDnew FOR "stubs.StoredProcedureStandIn.dataFromTableScannersOneMDnew";
