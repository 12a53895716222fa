/*
 * Describes a write request as a mutable holder of request id, template id, request data and
 * operation, each with a getter and a setter.
 */
package gov.va.med.cds.request;

import gov.va.med.cds.clinicaldata.Operation;

public interface WriteRequestInterface {

	public void setRequestId(String aRequestId);
	
	public void setTemplateId(String aTemplateId);
	
	public void setRequestData(String aRequestData);
	
	public String getRequestData();
	
	public String getRequestId();
	
	public String getTemplateId();
	
	public Operation getOperation();
	
	public void setOperation(Operation anOperation);
}
