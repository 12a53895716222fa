/*
 * Turns a schema-validation SAXException raised for a survey write request into a
 * SchemaValidationException with a more specific message. buildCustomVaidationMessage parses the
 * request XML through parseRequestData and unmarshals the psSurveyResponse element with the
 * injected marshaller. It pulls the vendor number, survey title, version and vendor MRN by XPath.
 * It then picks a message by matching text in the SAXException's message, or hands the survey to
 * the injected survey validator. It always ends by throwing. The marshaller is needed on every
 * call; the survey validator only when no custom message matches.
 */
package gov.va.med.cds.request;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.survey.PatientSatisfactionSurveyValidator;
import gov.va.med.cds.template.generated.JaxBMarshallerUnmarshallerInterface;
import gov.va.med.cds.template.generated.surveyscommon.SurveyResponse;
import gov.va.med.cds.xml.schema.SchemaValidationException;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Validates the Incoming writeRequest XML before marshalling to the object and returns the appropriate error code
 * in case of schema validation errors.  
 * 
 *
 */
public class CustomRequestValidator implements CustomRequestValidatorInterface {
	
	/**
	 * Consulted only when the SAX message matches neither custom case.
	 */
	private PatientSatisfactionSurveyValidator patientSatisfactionSurveyValidator;
	
	/**
	 * Used on every call to unmarshal psSurveyResponse; it must be set before
	 * buildCustomVaidationMessage runs.
	 */
	private JaxBMarshallerUnmarshallerInterface marshallerUnmarshaller;
	
	/**
	 * The placeholders are title, version, message control ID and vendor ID; the caller wraps each
	 * in single quotes, so a missing node prints as 'null'.
	 */
	private static final String SURVEY_VERSION_TYPE_MISMATCH = "Unable to locate survey title %s and version %s for message control ID %s sent by vendor ID %s.";
	
	/**
	 * The placeholders are title, vendor MRN, message control ID and vendor ID, quoted the same
	 * way.
	 */
	private static final String SURVEY_INVALID_VENDOR = "Unable to locate vendor number for survey title %s from vendor MRN %s with Message control ID %s and Vendor ID %s.";
	
	public void setPatientSatisfactionSurveyValidator(PatientSatisfactionSurveyValidator patientSatisfactionSurveyValidator) {
		this.patientSatisfactionSurveyValidator = patientSatisfactionSurveyValidator;
	}

	public void setMarshallerUnmarshaller(JaxBMarshallerUnmarshallerInterface marshallerUnmarshaller){
		this.marshallerUnmarshaller = marshallerUnmarshaller;
	}


	@Override
	public void buildCustomVaidationMessage(WriteRequestInterface aWriteRequest,SAXException e ) {
		// The write request's own ID is what both messages report as the message control ID.
		String requestId = aWriteRequest.getRequestId();
		Document clinicalDataDocument;
		String vendorId = null;
		String surveyTitle = null;
	    String surveyVersion = null;
	    String vendorMRN = null;
	    String errMsg = null;
	    SurveyResponse surveyResponse = null;
	    // Any failure parsing or reading the survey nodes becomes SchemaValidationException carrying
	    // the cause; a missing node leaves its value null.
	    try {
	    	clinicalDataDocument = parseRequestData(aWriteRequest.getRequestData());
	    	surveyResponse = (SurveyResponse) marshallerUnmarshaller.unmarshal((Element)clinicalDataDocument.selectSingleNode("//psSurveyResponse"),
					SurveyResponse.class);
	    	Node vendorIdNode = clinicalDataDocument.selectSingleNode("//psSurveyResponse/vendor/vendorNumber");
	    	vendorId = (vendorIdNode == null) ? null : vendorIdNode.getText();
	    	Node surveyTilteNode = clinicalDataDocument.selectSingleNode("//psSurveyResponse/survey/surveyTitle");
	    	surveyTitle = (surveyTilteNode == null) ? null : surveyTilteNode.getText();
	    	Node surveyVersionNode = clinicalDataDocument.selectSingleNode("//psSurveyResponse/survey/surveyVersion");
	    	surveyVersion = (surveyVersionNode == null) ? null : surveyVersionNode.getText();
	    	Node vendorMRNNode = clinicalDataDocument.selectSingleNode("//psSurveyResponse/vendorMRN");
	    	vendorMRN = (vendorMRNNode == null) ? null : vendorMRNNode.getText();
	    	// The requestId element is looked up anywhere in the document and copied onto the
	    	// unmarshalled survey; when it is absent, the survey's ID is set to null explicitly.
	    	if(null != clinicalDataDocument.selectSingleNode("//requestId")) {
	    		surveyResponse.setRequestId(clinicalDataDocument.selectSingleNode("//requestId").getText());
	    	} else {
	    		surveyResponse.setRequestId(null);
	    	}
	    } catch(Exception de) {
	    	throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, de, de.getMessage());
	    }
	    // Title or version value-constraint mismatch. Example: title ABC, version 2, request ID R1
	    // and vendor 7 give "Unable to locate survey title 'ABC' and version '2' for message
	    // control ID 'R1' sent by vendor ID '7'."
	    if(e.getMessage().contains("element 'surveyVersion' does not match the {value constraint} value ") 
	    					|| e.getMessage().contains("element 'surveyTitle' does not match the {value constraint} value ")) {
	    	errMsg = String.format(SURVEY_VERSION_TYPE_MISMATCH,  "'" + surveyTitle + "'", "'" + surveyVersion + "'", "'" + requestId + "'", "'" + vendorId + "'");
	    } else if(e.getMessage().contains("is not facet-valid with respect to enumeration '[200TX, 200T1, 200T2, 200T3, 200T4, 200T5, 200T6, 200T7, 200T8]'. It must be a value from the enumeration")) {
	    	// Reached when the message reports a value outside the enumeration quoted in the
	    	// condition; the vendor MRN is reported alongside the title.
	    	errMsg = String.format(SURVEY_INVALID_VENDOR, "'" + surveyTitle + "'","'" + vendorMRN + "'","'" + requestId + "'","'" + vendorId + "'");
	    } else {
	    	// For any other schema error the survey validator runs; its return value is ignored,
	    	// and if it returns normally the original SAX message is thrown below.
	    	patientSatisfactionSurveyValidator.isSurveyValid(surveyResponse);
	    }
	    // errMsg is set only by the two matched branches; either way a SchemaValidationException
	    // is thrown, so the method never returns normally.
	    if(null != errMsg) {
	    	throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, errMsg);
	    } else {
	    	throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e.getMessage());
	    }
	}

	private static Document parseRequestData(String text) throws SAXException, DocumentException {
		SAXReader reader = new SAXReader();
		// External general and parameter entities and external DTD loading are turned off, so
		// parsing reads only the request text and fetches nothing outside it.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new InputSource(new StringReader(text)));
	}
	
}
