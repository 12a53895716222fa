/*
 * Declares shared string constants, mostly bean ids and application name keys, so callers use one
 * value instead of repeating literals.
 */
package gov.va.med.cds.config;

public interface BeanConstantsInterface {
	/**
	 * Interface fields are implicitly public, static and final, so any caller reads these without
	 * an instance.
	 */
	static final String CLINICAL_DATA_SERVICE_SYNCHRONOUS_BEAN_ID = "clinicalDataServiceSynchronous";
	static final String CLINICAL_DATA_SERVICE_RPC_SYNCHRONOUS_BEAN_ID = "clinicalDataServiceRpcSynchronous";
	static final String VHIM_REQUEST_AUDIT_LOGGER = "vhimRequestAuditLogger";
	static final String VHIM_REQUEST_PATHWAYS_AUDIT_LOGGER = "vhimRequestPathwaysAuditLogger";
	static final String CDS_APP_NAME = "cdsAppName";
	static final String PATHWAYS_APP_NAME = "pathwaysAppName";
	static final String VHIM_ASYNC_RESPONSE_JMS_TEMPLATE = "responseTopicJmsTemplate";
}
