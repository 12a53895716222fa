/*
 * Wraps a generic RPC response, given as string chunks, in a results/genericObservation element.
 * That element holds the patient identity, an optional assigning facility and an observationValue
 * text. The request's command, domain and toJson parameters, together with the entry filter's JSON
 * path query, decide what goes into observationValue. It can be the output of jsonFilterStrategy,
 * the output of xmlToJsonStrategy or the raw joined text. Two maps keyed by the upper-cased domain
 * decide the mandatory response type and whether filtering is done here. The three-argument
 * overload returns null.
 */
package gov.va.med.cds.response.strategy;

import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.filter.ParameterMapInterface;
import gov.va.med.cds.filter.QueryParameter;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.util.StringUtils;

/**
 * Formats a vista generic stored procedure response into an xml object
 * following service response template schema.
 */
public class VistaGenericStoredProcedureSingleResponseStrategy
    implements VistaGenericStoredProcedureSingleResponseStrategyInterface {

    private static final String RESULTS = "results";
    private static final String GENERIC_OBSERVATION = "genericObservation";
    private static final String PATIENT = "patient";
    private static final String IDENTIFIER = "identifier";
    private static final String IDENTITY = "identity";
    private static final String ASSIGNING_FACILITY = "assigningFacility";
    private static final String OBSERVATION_VALUE = "observationValue";
    private static final String COMMAND = "command";
    private static final String JSON_TYPE = "json";
    private static final String DOCUMENT_TYPE_CODE = "documentTypeCode";

    private VistaGenericStoredProcedureJsonResponseStrategy jsonFilterStrategy;
    private VistaGenericStoredProcedureXmlResponseStrategy xmlToJsonStrategy;

    /**
     * Only a value of "xml" for the upper-cased domain allows the toJson conversion branch.
     */
    @Resource(name = "linkDomainToResponseTypeOfRPC")
    private Map<String, String> linkDomainToResponseTypeOfRPC;

    /**
     * Only an explicit FALSE lets shouldManuallyFilter skip filtering; a missing domain keeps
     * filtering on.
     */
    @Resource(name = "linkDomainToFilteringAction")
    private Map<String, Boolean> linkDomainToFilteringAction;

    public void setLinkDomainToResponseTypeOfRPC(
            Map<String, String> linkDomainToResponseTypeOfRPC) {
        this.linkDomainToResponseTypeOfRPC = linkDomainToResponseTypeOfRPC;
    }

    public void setLinkDomainToFilteringAction(
            Map<String, Boolean> linkDomainToFilteringAction) {
        this.linkDomainToFilteringAction = linkDomainToFilteringAction;
    }

    @Override
    public Element formatResponse(final List<String> records,
            String patientId,
            EntryFilterInterface entryFilter,
            String siteId) throws Exception {

        // Chunks are joined in order with nothing between them.
        StringBuffer sbValue = new StringBuffer();

        for (String value : records) {
            sbValue.append(value);
        }

        String filteredResponse = null;
        ParameterMapInterface parameterMap =
            entryFilter.getAdditionalParametersMap();
        QueryParameter<?> commandParam =
            parameterMap.getParameterValue(COMMAND);
        // The command parameter must be present and hold a String, or this line throws.
        String requestType = (String) commandParam.getValue();

        QueryParameter<?> domainParam = parameterMap.getParameterValue("domain");
        String domain = null;

        String mandatoryResponseTypeForThisDomain = null;
        // Defaults to true, so without a domain parameter a JSON path query is always applied
        // here.
        boolean manuallyFiltering = true;
        if (domainParam != null) {
            domain = (String) domainParam.getValue();
            mandatoryResponseTypeForThisDomain =
                linkDomainToResponseTypeOfRPC.get(domain.toUpperCase());

            manuallyFiltering = shouldManuallyFilter(domain.toUpperCase(),
                entryFilter.getJsonPathQuery());
        }

        // The JSON branch takes priority. A json command with a blank query falls through to the
        // xml check.
        if (requestType.equals(JSON_TYPE)
                && StringUtils.hasText(entryFilter.getJsonPathQuery())) {

            if (manuallyFiltering) {
                filteredResponse =
                    jsonFilterStrategy.processJsonFilter(sbValue.toString(),
                        entryFilter);
            } else {
                // The query is left unapplied, and the raw joined text is used.
                filteredResponse = sbValue.toString();
            }

        } else if (StringUtils.hasText(domain)
                && mandatoryResponseTypeForThisDomain != null
                && mandatoryResponseTypeForThisDomain.equals("xml")) {
            QueryParameter<?> toJsonParam =
                parameterMap.getParameterValue("toJson");
            String convertToJson = toJsonParam != null ? (String) toJsonParam.getValue() : null;
            // Only the exact string "true" converts; otherwise filteredResponse stays null and the
            // raw text is used.
            if ("true".equals(convertToJson)) {
                filteredResponse = xmlToJsonStrategy.convertToJson(sbValue.toString());
            }
        }

        Element results = DocumentHelper.createElement(RESULTS);
        results.addElement(GENERIC_OBSERVATION);
        results.element(GENERIC_OBSERVATION).addElement(PATIENT).addElement(IDENTIFIER).addElement(
            IDENTITY).addText(patientId);
        // hasLength, not hasText, so a whitespace-only site id still produces an assigningFacility
        // element.
        if (StringUtils.hasLength(siteId)) {
            results.element(GENERIC_OBSERVATION).element(PATIENT).element(
                IDENTIFIER).addElement(ASSIGNING_FACILITY).addText(siteId);
        }

        // A null or blank filtered result falls back to the raw joined text, so a filter that
        // matches nothing yields the unfiltered data.
        results.element(GENERIC_OBSERVATION).addElement(OBSERVATION_VALUE).addText(
            StringUtils.hasText(filteredResponse) ? filteredResponse
                    : sbValue.toString());
        return results;
    }

    // returns false when the domain is not filtered manually and the query filters on documentTypeCode
    private boolean shouldManuallyFilter(String domain, String jsonPathQuery) {
        boolean manual = true;
        // indexOf > 0 requires documentTypeCode after the first character. For
        // "$..[?(@.documentTypeCode=='X')]" the tail "documentTypeCode=='X')]" splits on the
        // single quote into three parts, so manual becomes false.
        if (Boolean.FALSE.equals(linkDomainToFilteringAction.get(domain))
                && StringUtils.hasText(jsonPathQuery)
                && jsonPathQuery.indexOf(DOCUMENT_TYPE_CODE) > 0) {
            String[] parts =
                jsonPathQuery.substring(
                    jsonPathQuery.indexOf(DOCUMENT_TYPE_CODE)).split("'");
            if (parts.length >= 2) {
                manual = false;
            }
        }

        return manual;
    }

    @Override
    public Element formatResponse(List<String> records, String patientId,
            String siteId) throws Exception {
        // Always returns null; callers need the overload that takes an entry filter.
        return null;
    }

    public void setJsonFilterStrategy(
            VistaGenericStoredProcedureJsonResponseStrategy jsonFilterStrategy) {
        this.jsonFilterStrategy = jsonFilterStrategy;
    }

    public void setXmlToJsonStrategy(
            VistaGenericStoredProcedureXmlResponseStrategy xmlToJsonStrategy) {
        this.xmlToJsonStrategy = xmlToJsonStrategy;
    }

}
