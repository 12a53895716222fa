package gov.va.med.cds.response.strategy;

import gov.va.med.cds.filter.EntryFilterInterface;

import java.util.List;

import org.dom4j.Element;

/*
 * VistaGenericStoredProcedureSingleResponseStrategyInterface retrieves the output from
 * executing a VistA stored procedure.
 */
public interface VistaGenericStoredProcedureSingleResponseStrategyInterface
  extends VistaGenericStoredProcedureResponseStrategyInterface {
  /**
   * Builds one dom4j results Element for the patient at the site from the text lines the stored procedure returned; any
   * failure reaches the caller as a checked Exception.
   */
  public Element formatResponse (
      List<String> responseLines, String patientId, 
      EntryFilterInterface entryFilter, String siteId) 
      throws Exception;
}
