package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.request.WriteRequestInterface;

/**
 * Class that wraps the write request content (request data / template metadata)
 *
 */
public class TemplateWriteRequest implements WriteRequestInterface
{
	/**
	 * Uniquely identifies a specific request.
	 */
	private String requestId;

	/**
	 * The unique id of the template to call.
	 */
	private String templateId;
	
	/**
	 * The xml content of the request
	 */
	private String requestXml;
	
	/**
	 * Operation type
	 */
	private Operation operation;

	/**
	 * Constructor, leaves the operation unset.
	 * @param aXmlRequest -  the content of the template [metadata] being requested
	 */
	public TemplateWriteRequest(String aXmlRequest)
	{
		// Operation stays null until set.
		this(aXmlRequest,null);
	}

	/**
	 * Constructor 
	 * @param aXmlRequest - the content of the template being requested
	 * @param aOperation - the operation to be filled in here.
	 */
	public TemplateWriteRequest(String aXmlRequest, Operation aOperation)
	{
		// The setters are final so these constructor calls cannot reach an overriding method in a
		// subclass.
		this.setRequestData(aXmlRequest);
		this.setOperation(aOperation);
	}
	
	@Override
	public String getRequestId()
	{
		return requestId;
	}

	@Override
	public void setRequestId(String aRequestId)
	{
		// Null or empty request ids are rejected, while template id and request data accept any
		// value, including null.
		if (aRequestId == null || aRequestId.length() == 0)
		{
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_REQUEST_ID_NULL);
		}
		requestId = aRequestId;
	}
	
	@Override
	public String getTemplateId() {
		return templateId;
	}

	@Override
	public void setTemplateId(String aTemplateId) {
		templateId = aTemplateId;
	}

	/**
	 * @see gov.va.med.cds.request.WriteRequestInterface
	 */
	@Override
	public String getRequestData() {
		return requestXml;
	}

	/**
	 * @see gov.va.med.cds.request.WriteRequestInterface
	 */
	@Override
	public final void setRequestData(String aRequestData) {
		requestXml = aRequestData;
	}

	@Override
	public Operation getOperation()
	{
		return operation;
	}

	@Override
	public final void setOperation(Operation anOperation)
	{
		operation = anOperation;
	}
}
