/*
 * Decides whether an object equals the DomainEntryPoint configured through setEntryPoint; null and
 * objects of any other type evaluate to false.
 */
package gov.va.med.cds.rules;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;

public class DomainEntryPointRule implements BooleanRuleInterface {
  
  protected DomainEntryPoint entryPoint;

  @Override
  public boolean evaluate(Object anEntryPoint) {
    boolean matches = false;
    
    if (anEntryPoint != null && anEntryPoint instanceof DomainEntryPoint) {
      DomainEntryPoint entryPoint = (DomainEntryPoint)anEntryPoint;
      // Until setEntryPoint is called, the field is null, so equals follows its contract and
      // returns false.
      matches = entryPoint != null && entryPoint.equals(this.entryPoint);
    }
      
    return matches;
  }
  
  public void setEntryPoint(String entryPoint) {
    this.entryPoint = DomainEntryPoint.valueOf(entryPoint);
  }
  
}
