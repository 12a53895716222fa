package gov.va.med.cds.template;

import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when no template metadata can be provided for a template id; a TemplateCacheException,
 * since the metadata comes through the template cache.
 */
public class TemplateMetaDataProviderException extends TemplateCacheException {

	private static final long serialVersionUID = 5527914038016925313L;

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public TemplateMetaDataProviderException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}
}
