package gov.va.med.cds.template;

import gov.va.med.cds.request.ErrorSectionHelperInterface;
import gov.va.med.cds.response.PatientIdentifierDocumentBuilderInterface;
import gov.va.med.cds.response.ResponseAggregatorInterface;
import gov.va.med.cds.response.WriteResponseGeneratorInterface;
import gov.va.med.cds.response.organizer.ResponseOrganizerInterface;
import gov.va.med.cds.response.sequencer.ResponseSequencerInterface;

/**
 * Provides the template specific helper implementations (response generators,
 * aggregators, sequencers, organizers, error section helpers) for a template id.
 */
public interface TemplateHelperInterface
{
	/**
	 * Retrieve the service implementation for use in writing responses for a 
	 * specific template Id
	 * @param aTemplateId VHIM template ID
	 * @return Template specific service implementation
	 */
	public WriteResponseGeneratorInterface getWriteResponseGenerator(String aTemplateId);
	
	/**
	 * Retrieve the appropriate error section helper for a specific template id
	 * @param aTemplateId VHIM template ID
	 */
	public ErrorSectionHelperInterface getErrorSectionHelper(String aTemplateId);
	
	/**
	 * Retrieve the appropriate response aggregator for a specific template id
	 * @param aTemplateId VHIM template ID
	 */
	public ResponseAggregatorInterface getResponseAggregator(String aTemplateId);
	
	/**
	 * Retrieve the appropriate response sequencer for a specific template id
	 * @param aTemplateId VHIM template ID
	 */
	public ResponseSequencerInterface getResponseSequencer(String aTemplateId);
	
	/**
	 * Retrieve the appropriate instance of PatientIdentifierDocumentBuilderInterface for a 
	 * specific template id
	 * @param aTemplateId VHIM template ID
	 */
	public PatientIdentifierDocumentBuilderInterface getPatientIdentifierDocumentBuilder(String aTemplateId);
	
	/**
	 * Retrieve the template specific instance of the ResponseOrganizerInterface implementation.
	 * @param aTemplateId VHIM template ID
	 */
	public ResponseOrganizerInterface getResponseOrganizer(String aTemplateId);
	
	/**
	 * Get name of application using this template
	 * @param aTemplateId VHIM template ID
	 * @return Application name
	 */
	public String getApplicationName(String aTemplateId);

}
