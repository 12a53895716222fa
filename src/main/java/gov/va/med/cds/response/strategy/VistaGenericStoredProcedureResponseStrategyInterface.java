package gov.va.med.cds.response.strategy;

import java.util.List;

import org.dom4j.Element;

/**
 * Interface definition for formating a response for Vista Storeded Procedure record.
 */
public interface VistaGenericStoredProcedureResponseStrategyInterface {

    /**
     * Builds the response element from raw record strings for one patient and site.
     */
    Element formatResponse(final List<String> data,
                    String patientId,
                    String siteId)
	    throws Exception;    

}
