-- Stand-in for the VistA database: the table the patient alert create procedure writes and its
-- alias. The patients are those of VISTA_PATIENT_ID (vista.sql). Run at start on the VistA H2 database.
CREATE TABLE VISTA_PATIENT_ALERT (SITE_ID VARCHAR(10) NOT NULL, IEN VARCHAR(20) NOT NULL, DFN VARCHAR(20) NOT NULL,
	ALERT_TEXT VARCHAR(80) NOT NULL, CATEGORY VARCHAR(20), REQUEST_ID VARCHAR(256), PRIMARY KEY (SITE_ID, IEN));
CREATE ALIAS PATIENT_ALERT_CREATE FOR 'gov.va.med.cds.stubs.vista.VistaPatientAlerts.createPatientAlert';
