package gov.va.med.cds.response.strategy;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/*
 * VistaStoredProcedureResponseStrategyInterface retrieves the output from
 * executing a VistA stored procedure.
 */
public interface VistaStoredProcedureResponseStrategyInterface {
  /**
   * Formats the list of maps returned by the procedure into one Element for the template;
   * failures propagate as Exception.
   */
  public Element formatResponse (List<Map<String,Object>> responseArray, 
      String aDomainEntryPoint, String aTemplateId) 
      throws Exception;
}
