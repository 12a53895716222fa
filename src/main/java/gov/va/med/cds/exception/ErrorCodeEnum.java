/*
 * Pairs each named CDS error with a client message template and a LoggingSeverity.
 * AbstractCdsBaseException formats the template with its custom values to build its own message,
 * so callers pass one value per %s placeholder in the order the text reads. Most constants are
 * ERROR; configuration, template cache loading and saving, and most persistence failures are
 * FATAL. Only CANNOT_PARSE_TIMEOUT, NO_PATIENT_IDS_RESOLVED and ALL_PATIENT_IDS_EXCLUDED are
 * WARNING.
 */
package gov.va.med.cds.exception;

import gov.va.med.cds.exceptionframework.LoggingSeverity;

/**
 * The named errors of CDS, each with the message reported to the client (%s placeholders filled
 * with the exception's custom values by ExceptionUtil.formatMessage) and its logging severity.
 */
public enum ErrorCodeEnum {
	// request parameters
	READ_REQUEST_INPUT_PARAMETERS_NULL("The read request parameter(s) %s cannot be null or empty.", LoggingSeverity.ERROR),
	/**
	 * Takes one value, the names of the parameters that are too long; the write counterparts below
	 * follow the same one-value pattern.
	 */
	READ_REQUEST_PARAMETERS_LENGTH_INVALID("The read request parameter(s) %s exceed the maximum allowed length.", LoggingSeverity.ERROR),
	READ_REQUEST_PARAMETER_CONTAINS_CRLF("The read request parameter(s) %s must not contain carriage return or line feed characters.", LoggingSeverity.ERROR),
	/**
	 * Has no placeholder and needs no custom values, unlike the two-value constant after it.
	 */
	READ_REQUEST_TEMPLATE_ID_NULL("The read request template id cannot be null or empty.", LoggingSeverity.ERROR),
	/**
	 * Takes the template id first, then the reason it is invalid.
	 */
	READ_REQUEST_TEMPLATE_ID_INVALID("The read request template id %s is not valid: %s", LoggingSeverity.ERROR),
	READ_REQUEST_FILTER_XML_NULL("No filter could be created from the read request filter XML.", LoggingSeverity.ERROR),
	WRITE_REQUEST_INPUT_PARAMETERS_NULL("The write request parameter(s) %s cannot be null or empty.", LoggingSeverity.ERROR),
	WRITE_REQUEST_PARAMETERS_LENGTH_INVALID("The write request parameter(s) %s exceed the maximum allowed length.", LoggingSeverity.ERROR),
	WRITE_REQUEST_PARAMETER_CONTAINS_CRLF("The write request parameter(s) %s must not contain carriage return or line feed characters.", LoggingSeverity.ERROR),
	WRITE_REQUEST_REQUEST_ID_NULL("The write request id cannot be null or empty.", LoggingSeverity.ERROR),
	WRITE_REQUEST_XML_NULL("The write request cannot be null.", LoggingSeverity.ERROR),
	WRITE_REQUEST_TEMPLATE_ID_INVALID("The write request template id %s is not valid: %s", LoggingSeverity.ERROR),
	/**
	 * Takes the request's operation, then the template's operation, for example Update and Read as
	 * Operation constant names.
	 */
	REQUEST_TYPE_MISMATCH_OPERATION_VS_INSTANCE("The request operation %s does not match the template operation %s.", LoggingSeverity.ERROR),
	/**
	 * Takes the template's entry points first and the filter's second.
	 */
	REQUEST_TYPE_MISMATCH_TEMPLATE_ENTRYPOINT_FILTER_ENTRYPOINT("The template domain entry points %s do not include all of the filter domain entry points %s.", LoggingSeverity.ERROR),

	// filter and patient resolution
	FILTER_PARSER_DOM_EXCEPTION("The filter request XML could not be parsed. %s %s", LoggingSeverity.ERROR),
	MULTIPLE_NATIONAL_IDS_IN_FILTER("The filter request must not contain more than one national id: %s", LoggingSeverity.ERROR),
	/**
	 * Carries ERROR severity, while the two resolution outcomes after it carry only WARNING.
	 */
	NO_PATIENT_IDS_REQUESTED("The filter request contains no national id, EDIPI or resolved patient identifiers.", LoggingSeverity.ERROR),
	NO_PATIENT_IDS_RESOLVED("The national id of the filter request could not be resolved to any patient identifiers.", LoggingSeverity.WARNING),
	ALL_PATIENT_IDS_EXCLUDED("All of the patient identifiers resolved for the filter request were excluded by its include and exclude identifiers.", LoggingSeverity.WARNING),
	/**
	 * This and the missing correlation service are FATAL, unlike the other filter and patient
	 * errors.
	 */
	ERROR_ADDING_RESOLVEDIDENTIFIERS_TO_FILTER("The resolved patient identifiers could not be added to the filter request.", LoggingSeverity.FATAL),
	PATIENT_ID_CORRELATION_SERVICE_NULL("The patient identifier correlation service is not configured.", LoggingSeverity.FATAL),

	// templates and schemas
	TEMPLATE_ID_NULL("The template id cannot be null or empty.", LoggingSeverity.FATAL),
	/**
	 * Takes the template id and a detail, joined by a period and a space.
	 */
	INVALID_TEMPLATE("The template id %s is not valid. %s", LoggingSeverity.ERROR),
	CANNOT_LOAD_TEMPLATE_CACHE("The template cache could not be loaded: %s", LoggingSeverity.FATAL),
	/**
	 * Takes two values, placed on either side of the colon.
	 */
	CANNOT_LOAD_TEMPLATE_METADATA("The template metadata could not be loaded. %s: %s", LoggingSeverity.ERROR),
	CANNOT_SAVE_TEMPLATE("The template %s could not be saved: %s", LoggingSeverity.FATAL),
	CANNOT_CREATE_TEMPLATE_SCHEMA_SYMBOL_MAP("The template schema symbol map could not be created. %s: %s", LoggingSeverity.FATAL),
	SCHEMA_VALIDATION_FAILED("Schema validation failed: %s", LoggingSeverity.ERROR),
	SCHEMA_XML_NULL("The XML document to sequence cannot be null or empty.", LoggingSeverity.ERROR),

	// reads
	CANNOT_PARSE_TIMEOUT("The configured upper limit timeout could not be parsed as a number of milliseconds.", LoggingSeverity.WARNING),
	/**
	 * Takes the unparsed date; yyyy-MM-dd appears only in the message text.
	 */
	CANNOT_PARSE_DATE("The date %s could not be parsed; the expected format is yyyy-MM-dd.", LoggingSeverity.ERROR),
	INVALID_OR_UNEXPECTED_QUERY_PARAM("The query parameter %s is missing or not expected.", LoggingSeverity.ERROR),
	PARAMETER_TRANSFORMER_EXPECTED_ERROR("The expected query parameter transformer %s is not configured.", LoggingSeverity.FATAL),
	DOC_PARSER_DOM_EXCEPTION("The stored procedure response could not be parsed: %s", LoggingSeverity.FATAL),

	// persistence
	HDRII_OPERATION_FAILED("The HDR II %s operation failed: %s (domain entry point %s).", LoggingSeverity.FATAL),
	HIBERNATE_READ_FAILURE("The HDR II database read failed: %s", LoggingSeverity.FATAL),
	HIBERNATE_DELETE_FAILURE("The HDR II database delete failed.", LoggingSeverity.FATAL),
	/**
	 * The only persistence error with ERROR rather than FATAL severity.
	 */
	HIBERNATE_CONSTRAINT_VIOLATION("The HDR II write violated a database constraint: %s", LoggingSeverity.ERROR),
	METHOD_NOT_IMPLEMENTED("The requested method is not implemented. %s", LoggingSeverity.FATAL),

	// patient satisfaction surveys
	WRITE_REQUEST_SURVEY_SURVEYID_INVALID("The survey %s is not known or is not unique.", LoggingSeverity.ERROR),
	/**
	 * Takes the question count, then the answer count: values 10 and 9 give "The survey has 10
	 * questions but the survey response has 9 answers."
	 */
	WRITE_REQUEST_SURVEY_RESPONSES_INVALID("The survey has %s questions but the survey response has %s answers.", LoggingSeverity.ERROR),
	WRITE_REQUEST_SURVEY_VENDOR_NUMBER_INVALID("The survey vendor number %s is not known.", LoggingSeverity.ERROR),
	/**
	 * Takes four values: survey, vendor MRN, request id and vendor number.
	 */
	WRITE_REQUEST_SURVEY_VENDOR_INACTIVE_OR_UNKNOWN("The vendor of the survey response is inactive or unknown: survey %s, vendor MRN %s, request id %s, vendor number %s.", LoggingSeverity.ERROR),
	WRITE_REQUEST_SURVEY_FACILITY_INVALID("The facility %s of the survey response for vendor MRN %s is not known or is not unique.", LoggingSeverity.ERROR),
	WRITE_REQUEST_SURVEY_DUPLICATE_REQUEST_ID_VENDOR_ID("The request id %s has already been used by vendor %s.", LoggingSeverity.ERROR),
	/**
	 * Takes five values, with the request id last.
	 */
	WRITE_REQUEST_SURVEY_ALREADY_EXISTS("A survey response already exists for survey %s, vendor MRN %s, vendor number %s and completed date %s (request id %s).", LoggingSeverity.ERROR),
	/**
	 * Takes six values; the first two placeholders stand side by side, so they read as one phrase,
	 * such as a count followed by a noun.
	 */
	WRITE_REQUEST_SURVEY_COUNT_VALIDATION_FAIL("The survey response must have %s %s but has %s: vendor MRN %s, request id %s, vendor number %s.", LoggingSeverity.ERROR),
	WRITE_REQUEST_SURVEY_ANSWER_VALIDATION_FAIL("The answer to question %s is out of range: survey %s, vendor MRN %s, request id %s, vendor number %s.", LoggingSeverity.ERROR),
	/**
	 * Takes six values: the question number and answer first, then the same four context values as
	 * the answer check above.
	 */
	WRITE_REQUEST_SURVEY_QUESTION_VALIDATION_FAIL("The question number %s (answer %s) is out of range: survey %s, vendor MRN %s, request id %s, vendor number %s.", LoggingSeverity.ERROR),

	// census surveys
	WRITE_REQUEST_CENSUS_INVALID_START_DATE("The census report dates are not valid: the start date %s must be a Sunday not after today and the end date %s the Saturday after it (request id %s, vendor %s).", LoggingSeverity.ERROR),
	/**
	 * Has no placeholder and needs no values.
	 */
	WRITE_REQUEST_CENSUS_ACK_ALREADY_SENT("The acknowledgement for this census has already been sent.", LoggingSeverity.ERROR),
	/**
	 * Takes four values: week start, week end, request id and vendor.
	 */
	WRITE_REQUEST_CENSUS_NO_OF_SEGS_RECEPTION_TIME_EXPIRED("The census for the week %s to %s has received more segments than expected or its reception time has expired (request id %s, vendor %s).", LoggingSeverity.ERROR),
	WRITE_REQUEST_CENSUS_SEGMENT_DUPLICATE("The census segment for the week starting %s, segment date and time %s, segment number %s has already been received.", LoggingSeverity.ERROR),
	/**
	 * Takes two values, where the segment checks around it take three.
	 */
	WRITE_REQUEST_CENSUS_STATUS_COMPLETE("The census for the week starting %s is already complete; segment date and time %s.", LoggingSeverity.ERROR),
	WRITE_REQUEST_CENSUS_SEGMENT_FAILED("The census segment for the week starting %s, segment date and time %s, segment number %s could not be stored.", LoggingSeverity.ERROR),

	// configuration and system
	GUARANTEED_LOGGER_NOT_CONFIGURED_AND_NULL("The guaranteed exception logger is not configured.", LoggingSeverity.FATAL),
	/**
	 * This and the next two configuration errors each take one value and are FATAL.
	 */
	TEMPLATE_HELPER_CONFIGURATION_EXCEPTION("The template helper is not configured for %s.", LoggingSeverity.FATAL),
	MISSING_CLINICAL_DATA_RESPONSE_EXCEPTION("The clinical data response is not configured for %s.", LoggingSeverity.FATAL),
	MISSING_CONFIGURABLE_PATHWAYS_DATA_RESPONSE_MAP_EXCEPTION("The configurable pathways data response map is not configured for %s.", LoggingSeverity.FATAL),
	/**
	 * The template is a single placeholder, so the formatted message is just the one custom value.
	 */
	ROOT_CAUSE_MSG("%s", LoggingSeverity.FATAL);

	/**
	 * Set once per constant in the constructor and never changed.
	 */
	private final String clientMessage;
	private final LoggingSeverity loggingSeverity;

	private ErrorCodeEnum(String aClientMessage, LoggingSeverity aLoggingSeverity) {
		this.clientMessage = aClientMessage;
		this.loggingSeverity = aLoggingSeverity;
	}

	/**
	 * @return the client message, with a %s placeholder for each custom value
	 */
	public String getClientMessage() {
		// Returns the raw template, with its placeholders still unfilled.
		return clientMessage;
	}

	public LoggingSeverity getLoggingSeverity() {
		return loggingSeverity;
	}
}
