/*
 * Holds the fields of one lab test result as plain values, with no logic between them. Every field
 * has one getter and one setter that read or write it directly, with no checks, conversion or
 * copying, so a caller fills an instance field by field and reads the same values back. All fields
 * but panelTest are strings, and the reference and critical limits stay as text.
 */
package gov.va.med.cds.persistence.hibernate.common;

public class LabTestsParsedFromGlobal { 

  /**
   * Strings start as null and panelTest as false until a setter runs; nothing here supplies
   * defaults or rejects empty values.
   */
  private String  labTestPointer;
  private String  observationValue;
  private String  orderedTestCode;
  private String  testIdentifier;
  /**
   * The four limit fields are stored unparsed and never compared, so nothing here keeps
   * referenceLow below referenceHigh or checks that either is numeric.
   */
  private String  referenceHigh;
  private String  referenceLow;
  private String  criticalHigh;
  private String  criticalLow;
  private String  unitsOfMeasure;
  private String  siteSpecimen;
  private String  valueInterpretation;
  private String  nltOrderedTestCode; 
  private String  nltReportedTestCode;
  private String  loincCode;
  private String  suffixReportedTestCode;
  /**
   * The accessor names follow this spelling, so a bean-property lookup must use perormanceOrgCode.
   */
  private String  perormanceOrgCode;
  private String  verifier; 
  /**
   * partOfPanelTest and panelTest are set independently; changing one leaves the other as it was.
   */
  private String  partOfPanelTest; 
  private boolean panelTest; 
  private String  amendedFlag; 				

  
public void setPartOfPanelTest(String partOfPanelTest) {
	this.partOfPanelTest = partOfPanelTest;
}
public String getPartOfPanelTest() {
	return partOfPanelTest;
}
/**
 * Because it is a boolean getter with the is prefix, bean tools see this as the property
 * panelTest.
 */
public boolean isPanelTest() {
	return panelTest;
}
public void setPanelTest(boolean panelTest) {
	this.panelTest = panelTest;
}
public void setNltOrderedTestCode(String nltOrderedTestCode) {
    this.nltOrderedTestCode = nltOrderedTestCode;
}
public String getNltOrderedTestCode() {
    return nltOrderedTestCode;
}
public void setNltReportedTestCode(String nltReportedTestCode) {
	this.nltReportedTestCode = nltReportedTestCode;
}
public String getNltReportedTestCode() {
	return nltReportedTestCode;
}
public void setLoincCode(String loincCode) {
	this.loincCode = loincCode;
}
public String getLoincCode() {
	return loincCode;
}
public void setSuffixReportedTestCode(String suffixReportedTestCode) {
	this.suffixReportedTestCode = suffixReportedTestCode;
}
public String getSuffixReportedTestCode() {
	return suffixReportedTestCode;
}
public void setLabTestPointer(String labTestPointer) {
	this.labTestPointer = labTestPointer;
}
public String getLabTestPointer() {
	return labTestPointer;
}
public void setObservationValue(String observationValue) {
	this.observationValue = observationValue;
}
public String getObservationValue() {
	return observationValue;
}
public void setOrderedTestCode(String orderedTestCode) {
	this.orderedTestCode = orderedTestCode;
}
public String getOrderedTestCode() {
	return orderedTestCode;
}
public void setTestIdentifier(String testIdentifier) {
	this.testIdentifier = testIdentifier;
}
public String getTestIdentifier() {
	return testIdentifier;
}
public void setReferenceHigh(String referenceHigh) {
	this.referenceHigh = referenceHigh;
}
public String getReferenceHigh() {
	return referenceHigh;
}
public void setReferenceLow(String referenceLow) {
	this.referenceLow = referenceLow;
}
public String getReferenceLow() {
	return referenceLow;
}
public void setCriticalHigh(String criticalHigh) {
	this.criticalHigh = criticalHigh;
}
public String getCriticalHigh() {
	return criticalHigh;
}
public void setCriticalLow(String criticalLow) {
	this.criticalLow = criticalLow;
}
public String getCriticalLow() {
	return criticalLow;
}
public void setUnitsOfMeasure(String unitsOfMeasure) {
	this.unitsOfMeasure = unitsOfMeasure;
}
public String getUnitsOfMeasure() {
	return unitsOfMeasure;
}
public void setSiteSpecimen(String siteSpecimen) {
	this.siteSpecimen = siteSpecimen;
}
public String getSiteSpecimen() {
	return siteSpecimen;
}
public void setValueInterpretation(String valueInterpretation) {
	this.valueInterpretation = valueInterpretation;
}
public String getValueInterpretation() {
	return valueInterpretation;
}
public void setPerormanceOrgCode(String perormanceOrgCode) {
	this.perormanceOrgCode = perormanceOrgCode;
}
public String getPerormanceOrgCode() {
	return perormanceOrgCode;
}
public void setVerifier(String verifier) {
	this.verifier = verifier;
}
public String getVerifier() {
	return verifier;
}
/**
 * amendedFlag is a string, so any text, including null or empty, passes through unchanged.
 */
public void setAmendedFlag(String amendedFlag) {
	this.amendedFlag = amendedFlag;
}
public String getAmendedFlag() {
	return amendedFlag;
}
 
  
}
