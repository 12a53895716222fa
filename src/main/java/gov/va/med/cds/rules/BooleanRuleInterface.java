package gov.va.med.cds.rules;

/*
 * BooleanRuleInterface is a rule that evaluates an object to true or false.
 */
public interface BooleanRuleInterface {
  /**
   * Takes any Object; each implementation decides which types can match at all.
   */
  public boolean evaluate(Object anEntryPoint);
}
